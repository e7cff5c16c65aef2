/*
 * Lazily created singleton holding the translation list that Translator reads; the list stays null
 * until setLocalizations is called.
 */
package tr.ixvoza.app.c;

import java.util.List;

import tr.ixvoza.app.infos.LocalizationInfo;

public class LocalizationHolder {

    private static LocalizationHolder instance;

    private List<LocalizationInfo> localizations;

    public static synchronized LocalizationHolder getInstance() {
        if (instance == null) {
            instance = new LocalizationHolder();
        }

        return instance;
    }

    private LocalizationHolder() {

    }

    public List<LocalizationInfo> getLocalizations() {
        return localizations;
    }

    public void setLocalizations(List<LocalizationInfo> localizations) {
        this.localizations = localizations;
    }
}
