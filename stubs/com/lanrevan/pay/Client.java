// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.pay;

import android.content.Context;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.data.b;

import java.util.List;

/**
 * The merchant's settings (product id and signing key) and the operator of the running payment.
 */
public class Client {

    static final int OPERATOR_SMS = 1;
    static final int OPERATOR_12CALL = 2;
    static final int OPERATOR_TRUEMONEY = 3;
    static final int OPERATOR_DTAC = 4;

    public static b m_BankChargeInfo = new b();

    public static int m_iOperatorId;

    private static int productId;

    private static String encrypt;

    public static void setRefInfo(String language, String encryptKey, int product, String reference, List operators) {
        encrypt = encryptKey;
        productId = product;
    }

    public static void init(Context context, BlueInitCallback callback) {
        callback.initComplete("200", "init success");
    }

    public static int getProductId() {
        return productId;
    }

    public static String getEncrypt() {
        return encrypt;
    }

    public static void exit() {
        m_iOperatorId = 0;
        m_BankChargeInfo.c = false;
    }
}
