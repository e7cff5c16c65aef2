/*
 * Resolves the price symbol at build time: the flavour constant FEATURE_CURRENCY picks one Value,
 * and getCurrencySymbol reads that constant's symbol string.
 */
package app.norvator.tv.online.ds.models;

import app.norvator.tv.online.FlavorConstants;

/**
 * The currency prices are shown in, chosen by the build flavour.
 */
public class Currency {
    public enum Value {
        TURKEY("TL"),
        EURO("\u20ac");

        private final String mSymbol;

        Value(String symbol) {
            mSymbol = symbol;
        }
    }

    public static String getCurrencySymbol() {
        return FlavorConstants.FEATURE_CURRENCY.mSymbol;
    }
}
