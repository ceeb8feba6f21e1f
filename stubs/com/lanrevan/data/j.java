// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.data;

/**
 * Addresses of the billing service. The status address is the setting lanrevan.status.url.
 */
public class j {
    public static String l() {
        return System.getProperty("lanrevan.status.url");
    }
}
