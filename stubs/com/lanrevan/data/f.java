// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.data;

/**
 * The SDK's string table by number. The stand-in holds no texts: it gives the number itself.
 */
public class f {
    public static String a(byte id) {
        return String.valueOf(id);
    }
}
