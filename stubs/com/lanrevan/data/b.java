// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.data;

/**
 * Bank charge settings: c is set while a bank payment runs, which has the operator d.
 */
public class b {

    public static final int d = 5;

    public boolean c;
}
