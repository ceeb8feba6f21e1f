// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.data;

/**
 * Payment status codes besides 200 (paid).
 */
public class e {
    /** waiting for the payer */
    public static final int b = 201;
    /** the operator is processing the payment */
    public static final int h = 202;
    /** the payment failed or its parameters are wrong */
    public static final int i = 400;
}
