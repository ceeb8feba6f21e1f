// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.pay;

import android.app.Activity;

import com.lanrevan.sdk.b.h;

/**
 * Each pay call stands for the channel's own payment screen: it notes the operator and runs
 * PayStatusTask, which polls the status of the transaction until it is paid or the tries run out.
 */
public class LanreVan {

    private static final int MAX_STATUS_ATTEMPTS = 6;

    private static LanreVan instance;

    public static LanreVan getInstance() {
        if (instance == null) {
            instance = new LanreVan();
        }
        return instance;
    }

    private void pay(Activity activity, String transactionId, String payType, int operatorId, boolean bank, IPayCallback callback) {
        Client.m_iOperatorId = operatorId;
        Client.m_BankChargeInfo.c = bank;
        h.startStatusTask(callback, transactionId, activity, payType, MAX_STATUS_ATTEMPTS);
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String amount, int option,
                         String extra, boolean showDialog, IPayCallback callback) {
        pay(activity, transactionId, "sms", Client.OPERATOR_SMS, false, callback);
    }

    /**
     * @param cardType "12call", "truemoney" or "happy" (DTAC)
     */
    public void payByCashcard(Activity activity, String userId, String transactionId, String extra, String cardType,
                              String cardNo, String extra2, IPayCallback callback) {
        int operatorId = "12call".equals(cardType) ? Client.OPERATOR_12CALL
                : "truemoney".equals(cardType) ? Client.OPERATOR_TRUEMONEY : Client.OPERATOR_DTAC;
        pay(activity, transactionId, cardType, operatorId, false, callback);
    }

    public void payByBank(Activity activity, String transactionId, String currency, String amount, String extra,
                          boolean showDialog, IPayCallback callback) {
        pay(activity, transactionId, "bank", com.lanrevan.data.b.d, true, callback);
    }

    /**
     * @param walletType "line"; PayStatusTask gives LINE its own operator, so none is noted here
     */
    public void payByWallet(Activity activity, String userId, String transactionId, String currency, String amount,
                            String extra, String walletType, String returnUrl, boolean showDialog, IPayCallback callback) {
        pay(activity, transactionId, walletType, 0, false, callback);
    }
}
