/*
 * Parses the products reply into a list of name, offer-bit and owned entries; the parsing methods
 * are instance methods, but each builds and returns a fresh Product rather than filling the one it
 * is called on.
 */
package app.norvator.tv.online.ds.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product (offer) the user can buy (capi products, capis getupgradeproducts): its name, the
 * offer bits it unlocks and whether the user owns it.
 */
public class Product {
    private String mName;
    private long mOffer;
    private boolean mOwned;

    /**
     * Keys of each product: "name", "offer", "owned". A reply that is not a JSON array gives an
     * empty list.
     */
    public ArrayList<Product> retriveListOfProducts(String json) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            // If an item lacks "name" or is not an object, the exception ends the loop, so the
            // items parsed before it are still returned.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                products.add(retriveProductFromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    public Product retriveProductFromJson(JSONObject json) throws JSONException {
        Product product = new Product();
        // The name is required and throws when absent; offer falls back to 0 and owned to false.
        product.mName = json.getString("name");
        product.mOffer = json.optLong("offer");
        product.mOwned = json.optBoolean("owned");
        return product;
    }

    public String getName() {
        return mName;
    }

    public long getOffer() {
        return mOffer;
    }

    public boolean isOwned() {
        return mOwned;
    }
}
