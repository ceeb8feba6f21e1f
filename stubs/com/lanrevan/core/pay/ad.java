// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.core.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answer of the status address.
 */
public class ad {

    public static a b(String body) throws JSONException {
        return new a(new JSONObject(body));
    }

    public static class a {

        private final JSONObject json;

        a(JSONObject json) {
            this.json = json;
        }

        public String a(String key) {
            return json.optString(key);
        }

        public int c(String key) {
            return json.optInt(key);
        }
    }
}
