// Stand-in for the Blue billing SDK (com.lanrevan, not served): only the members that
// LanreVanHelper and PayStatusTask call.
package com.lanrevan.sdk.b;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

/**
 * Runs the status polling in the background and shows its loading dialog and result on the UI
 * thread.
 */
public class h {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static ProgressDialog dialog;

    public static void startStatusTask(IPayCallback callback, String transactionId, Activity activity, String payType,
                                       int maxAttempts) {
        new Thread(new PayStatusTask(callback, transactionId, activity, payType, maxAttempts)).start();
    }

    static void a(final Activity activity, final CharSequence title, final CharSequence message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(activity, title, message);
            }
        });
    }

    /**
     * Closes the loading dialog and hands the message on: results 1 when paid (code 200), else 2.
     */
    static void a(final IPayCallback callback, Activity activity, final BlueMessage message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (callback != null) {
                    callback.onFinished(message.getCode() == 200 ? 1 : 2, message);
                }
            }
        });
    }
}
