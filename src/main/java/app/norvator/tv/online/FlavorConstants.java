/*
 * Holds one build-wide setting, the Currency.Value this flavour uses everywhere a feature needs a
 * currency.
 */
package app.norvator.tv.online;

import app.norvator.tv.online.ds.models.Currency;

/**
 * Settings of this build flavour.
 */
public class FlavorConstants {
    public static final Currency.Value FEATURE_CURRENCY = Currency.Value.TURKEY;
}
