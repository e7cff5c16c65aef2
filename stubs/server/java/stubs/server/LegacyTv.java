package stubs.server;

import java.util.Map;

/**
 * Test-only control of the legacy API for tv.norvator.app's TV screens (POST, like LegacyApi's):
 * /test/offers.aspx?login=&offers=<bits> sets the offers an account has (e.g. 3 to see the premium channels with
 * their blackouts); it holds until /test/reset.aspx.
 */
final class LegacyTv {

    private LegacyTv() {
    }

    /** The answer to a control LegacyApi does not know, or null. */
    static Object control(LegacyData data, String name, Map<String, String> q) {
        switch (name) {
            case "offers.aspx": {
                LegacyData.Account a = data.accounts.get(String.valueOf(q.get("login")));
                if (a == null || q.get("offers") == null || !q.get("offers").matches("\\d+")) return null;
                a.offers = Long.parseLong(q.get("offers"));
                return "ok";
            }
            default:
                return null;
        }
    }
}
