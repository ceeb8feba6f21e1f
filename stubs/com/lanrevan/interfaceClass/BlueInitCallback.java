// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String code, String message);
}
