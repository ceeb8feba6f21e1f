/*
 * Tests the payment side of the SDK. payPage opens the web payment page for a fixed payInfo, and
 * the page's "sdk" JavaScript bridge is called directly as its scripts would call it. The callback
 * records each outcome in purchases. order and purchaseScreen wait for the server's orders and for
 * Play's purchase activity. The tests cover Google Play, Blue gates, Line returns, parcelling a
 * Payment and checking whether Play is installed.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.util.IabHelper;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.web.JSPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The web payment page, Google Play, Blue and the payment channels. */
public class PaymentTest extends SdkTestBase {
    /**
     * Base of the payment server's pages; index.do and result.do are built on it.
     */
    private static final String PAGE = "https://api.sdk-service.example/v2";

    /**
     * Outcomes in arrival order, compared as a whole with its toString.
     */
    private final List<String> purchases = new ArrayList<>();

    private final PurchaseCallback callback = new PurchaseCallback() {
        public void onPurchaseCompleted(PurchaseResult result) {
            purchases.add("completed");
        }

        public void onPurchaseError(int code, String message) {
            purchases.add("error " + message);
        }

        public void onPurchaseCanceled() {
            purchases.add("canceled");
        }
    };

    private static Bundle payInfo() {
        Bundle info = new Bundle();
        info.putString("serverId", "s1");
        info.putString("roleId", "r1");
        info.putString("product", "Gems");
        info.putString("extraInfo", "x");
        info.putString("sessionKey", "sk");
        info.putFloat("amount", 9.99f);
        info.putString("gp_skuId", "gems_100");
        return info;
    }

    /**
     * Sets uid "100", which shows up as userId=100 in the page URL, then builds the
     * PaymentActivity that pay started.
     */
    private PaymentActivity payPage() {
        Activity game = host();
        GumpSDK.uid = "100";
        GumpSDK.pay(game, payInfo(), callback);
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static String url(PaymentActivity page) {
        return shadowOf((WebView) view(page, "payment_web")).getLastLoadedUrl();
    }

    /**
     * Null when the current page was loaded without the bridge.
     */
    private static JSPay sdk(PaymentActivity page) {
        return (JSPay) shadowOf((WebView) view(page, "payment_web")).getJavascriptInterface("sdk");
    }

    /** The id of the server's n-th order, once it is made. */
    private String order(int n) {
        await(() -> server.orders.size() > n);
        return new ArrayList<>(server.orders.keySet()).get(n);
    }

    /** Play's purchase screen, once the helper starts it for a result. */
    private static IntentForResult purchaseScreen(Activity activity) {
        // A one-element array lets the polling lambda hand the found intent back.
        IntentForResult[] flow = {null};
        await(() -> {
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Started activities with another action are consumed and skipped, so only Play's
            // purchase intent is returned.
            if (next != null && IabHelper.ACTION_PURCHASE.equals(next.intent.getAction())) {
                flow[0] = next;
            }
            return flow[0] != null;
        });
        return flow[0];
    }

    @Test
    public void thePaymentPageCarriesThePayInfoAndCloseWinCompletesOrCancels() {
        PaymentActivity page = payPage();
        // The message is the URL itself, so a failure shows what was loaded.
        assertTrue(url(page), url(page).startsWith(PAGE + "/p/index.do?appId=app-1&appKey=key-1&userId=100&channelId=1000"
                + "&serverId=s1&roleId=r1&product=Gems&extraInfo=x&sdk_ver=4.1.5&operator="));
        assertTrue(url(page), url(page).contains("&amount=9.99&isgp=false&sessionKey=sk&locale="));
        // An empty order id cancels, and an order id with "ok" completes, which gives the order in
        // the expected list.
        sdk(page).closeWin("", "", "");
        sdk(page).closeWin("O-1", "ok", "");
        assertEquals("[canceled, completed]", purchases.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyThePaymentServersPagesGetTheSdkBridge() {
        PaymentActivity page = payPage();
        WebView web = view(page, "payment_web");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page outside the payment server still loads but loses the bridge, so sdk returns null.
        client.shouldOverrideUrlLoading(web, "https://provider.example/checkout");
        assertEquals("https://provider.example/checkout", url(page));
        assertNull(sdk(page));
        // Returning to a payment server page brings the bridge back.
        client.shouldOverrideUrlLoading(web, PAGE + "/p/result.do?oid=O-7");
        sdk(page).closeWin("O-7", "ok", "");
        assertEquals("[completed]", purchases.toString());
    }

    @Test
    public void theBackKeyCancels() {
        PaymentActivity page = payPage();
        page.onBackPressed();
        assertEquals("[canceled]", purchases.toString());
    }

    @Test
    public void aLineReturnIntentLoadsTheResultPage() {
        // The last path segment of the Line return URI becomes the oid of the result page.
        Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("gumpapp-1://com.gump.sdk/O-42"));
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, line).setup().get();
        assertEquals(PAGE + "/p/result.do?oid=O-42", url(page));
    }

    @Test
    public void payWithGPBuysOnlyWhenPlayAnswersPaid() throws Exception {
        PaymentActivity page = payPage();
        // The first round is unpaid and the second is paid; each payWithGP makes a new order, so
        // round n reads order n.
        for (int n = 0; n < 2; n++) {
            boolean paid = n == 1;
            IabHelper.setPaid(paid);
            sdk(page).payWithGP("gp-key", "gems_100", "9.99", "r1");
            String orderId = order(n);
            IntentForResult flow = purchaseScreen(page);
            assertEquals("gems_100", flow.intent.getStringExtra("sku"));
            shadowOf(page).receiveResult(flow.intent, Activity.RESULT_OK, new Intent());
            if (paid) {
                await(() -> url(page).equals(PAGE + "/p/result.do?oid=" + orderId));
                assertTrue(server.orders.get(orderId).getBoolean("paid"));
            } else {
                // An unpaid purchase opens no result page, so the page stays on index.do.
                settle();
                assertTrue(url(page).contains("/p/index.do?"));
            }
        }
    }

    @Test
    public void iapFetchesThePlayKeyAndReportsAVerifiedPurchase() throws Exception {
        IabHelper.setPaid(true);
        Activity game = host();
        GumpSDK.iap(game, payInfo(), callback);
        IntentForResult flow = purchaseScreen(game);
        assertEquals("gems_100", flow.intent.getStringExtra("sku"));
        JSONObject order = server.orders.get(order(0));
        assertEquals("9.99", order.getString("amount"));
        // The purchase was started from the game's activity, so its result goes straight to the
        // helper that started it.
        GooglePayHelper.mHelper.handleActivityResult(flow.requestCode, Activity.RESULT_OK, new Intent());
        await(() -> !purchases.isEmpty());
        assertEquals("[completed]", purchases.toString());
        assertTrue(order.getBoolean("paid"));
    }

    @Test
    public void iapReportsAnErrorWhenTheServerRefusesTheApp() {
        // A wrong key makes the server refuse the request for the Play key, which reaches the
        // callback as an error.
        GumpSDK.appKey = "wrong-key";
        GumpSDK.iap(host(), payInfo(), callback);
        await(() -> !purchases.isEmpty());
        assertEquals("[error Can't fetch the google pubkey from gump.]", purchases.toString());
    }

    @Test
    public void blueSmsThatStaysUnpaidEndsInPayErrorAfterSixPolls() throws Exception {
        PaymentActivity page = payPage();
        sdk(page).payWithBlue(Payment.PAY_ID_BLUE_SMS, 50, "", "r1");
        String payError = ResUtil.getString(app, "pay_error");
        // The order stays unpaid, so polling ends with the pay_error toast.
        await(() -> payError.equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.orders.get(order(0));
        assertEquals("1024001", order.getString("subPayGateId"));
        // The server counted six status polls before the SDK gave up.
        assertEquals(6, order.getInt("polls"));
    }

    @Test
    public void blueCardAndLineWalletOpenTheResultPageOncePaid() throws Exception {
        // Each gate gets a fresh page, and round n's order is the server's n-th.
        int[] gates = { Payment.PAY_ID_BLUE_12CALL, Payment.PAY_ID_BLUE_WALLET };
        for (int n = 0; n < gates.length; n++) {
            PaymentActivity page = payPage();
            sdk(page).payWithBlue(gates[n], 50, "card-123", "r1");
            String orderId = order(n);
            // Marking the order paid on the server lets the SDK's polling see it and open the
            // result page.
            server.markPaid(orderId);
            await(() -> url(page).equals(PAGE + "/p/result.do?oid=" + orderId));
            assertEquals(String.valueOf(gates[n]), server.orders.get(orderId).getString("subPayGateId"));
        }
    }

    @Test
    public void aPaymentSurvivesAParcelWithItsAlternativesAndGivesTitleAndButton() {
        Payment globe = new Payment();
        globe.id = Payment.PAY_ID_GLOBE;
        globe.currency = "PHP";
        globe.alternativePayment = new Payment();
        globe.alternativePayment.id = Payment.PAY_ID_GP;
        globe.alternativePayment.gpKey = "gp-key";
        globe.secondaryAlternativePayment = new Payment();
        globe.secondaryAlternativePayment.id = Payment.PAY_ID_CODA;
        Parcel parcel = Parcel.obtain();
        globe.writeToParcel(parcel, 0);
        // The parcel is rewound, or createFromParcel would read from its end.
        parcel.setDataPosition(0);
        Payment back = Payment.CREATOR.createFromParcel(parcel);

        assertEquals("PHP", back.currency);
        // The nested alternative payments come back with their own fields.
        assertEquals("gp-key", back.alternativePayment.gpKey);
        assertEquals("Globe", back.getTitle(app));
        assertEquals("Coda Pay", back.secondaryAlternativePayment.getTitle(app));
        assertNotEquals(0, back.alternativePayment.getEntranceButton(app));
        assertEquals(ResUtil.getId(app, "item_gp"), back.alternativePayment.getEntranceButton(app));

        // Play payment counts as supported only once the Play Store package is installed.
        assertFalse(Payment.isSupport(app, Payment.PAY_ID_GP));
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        assertTrue(Payment.isSupport(app, Payment.PAY_ID_GP));
    }
}
