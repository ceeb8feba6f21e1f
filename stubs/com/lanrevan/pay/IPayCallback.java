// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.pay;

import java.io.Serializable;

/**
 * The result of a payment: results 1 for a finished status (BlueMessage code 200 when paid), 2
 * for a failure.
 */
public abstract class IPayCallback implements Serializable {
    public abstract void onFinished(int results, BlueMessage msg);
}
