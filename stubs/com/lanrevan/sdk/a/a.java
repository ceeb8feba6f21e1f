// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.sdk.a;

/**
 * A payment failure with its status code.
 */
public class a extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public a(int code, String message) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
