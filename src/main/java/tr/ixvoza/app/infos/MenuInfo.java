/*
 * Describes a menu entry from JSON with a name, an action link, a numeric type and an optional
 * list of child entries of the same class, so a menu can form a tree of any depth. The MENU_TYPE
 * constants name the codes 6 to 15 for comparison with getMenuType, but nothing here checks that
 * menuType is one of them. The image field has no SerializedName, unlike the others, and setImage
 * is its setter.
 */
package tr.ixvoza.app.infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuInfo extends BaseInfo {

    /**
     * The codes run consecutively from 6 to 15. A value from JSON outside that range matches none
     * of these constants.
     */
    public static final int MENU_TYPE_HOME = 6;
    public static final int MENU_TYPE_NOTIFICATIONS = 7;
    public static final int MENU_TYPE_MY_MENU = 8;
    public static final int MENU_TYPE_SETTINGS = 9;
    public static final int MENU_TYPE_MY_DEVICES = 10;
    public static final int MENU_TYPE_PROFILE = 11;
    public static final int MENU_TYPE_FAVORITE_VOD = 12;
    public static final int MENU_TYPE_OTHERS = 13;
    public static final int MENU_TYPE_CONTRACTS = 14;
    public static final int MENU_TYPE_FAQ = 15;

    @SerializedName("ActionLink")
    private String actionLink;

    /**
     * An int with no JSON key named for it. It holds whatever setImage last gave it and is 0
     * before that.
     */
    private int image;

    @SerializedName("IsAccordionMenu")
    private boolean isAccordionMenu;

    @SerializedName("IsSubMenu")
    private boolean isSubMenu;

    /**
     * A primitive, so an absent MenuType key leaves 0, which matches no constant above.
     */
    @SerializedName("MenuType")
    private int menuType;

    @SerializedName("Name")
    private String name;

    /**
     * Recursive: each child may hold its own SubMenu list. The field is null when the key is
     * absent.
     */
    @SerializedName("SubMenu")
    private List<MenuInfo> subMenuArray;

    public String getActionLink() {
        return actionLink;
    }

    public int getImage() {
        return image;
    }

    public int getMenuType() {
        return menuType;
    }

    public String getName() {
        return name;
    }

    public List<MenuInfo> getSubMenuArray() {
        return subMenuArray;
    }

    public boolean isAccordionMenu() {
        return isAccordionMenu;
    }

    public boolean isSubMenu() {
        return isSubMenu;
    }

    public void setAccordionMenu(boolean accordionMenu) {
        isAccordionMenu = accordionMenu;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets isSubMenu. The setter drops the field's "is" prefix, and the getter keeps it.
     */
    public void setSubMenu(boolean subMenu) {
        isSubMenu = subMenu;
    }

    public void setSubMenuArray(List<MenuInfo> subMenuArray) {
        this.subMenuArray = subMenuArray;
    }


}
