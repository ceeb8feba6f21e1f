/*
 * Runs a payment through the LanreVan client for one of six pay gates. prepareForAutoPay
 * initializes the client, generateTid asks the server for an order id, and the chosen pay method
 * passes that id with this object as the IPayCallback. The order id is kept in the transactionId
 * field because the onFinished override uses it to load the order's result page into the given
 * WebView. Dialogs and toasts use the given Activity, and handler posts onto its main looper.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LanreVanHelper extends IPayCallback {

	private static final String TAG = "Gump Payment in LanreVanHelper";
	private String currency = "THB";
	private static final long serialVersionUID = 4249886893274161300L;
	private WebView web;
	private Activity context;
	private String generateOrderUrlQuery;
	private String transactionId;
	private Handler handler;
	private String webVer;

	public LanreVanHelper(Activity context, WebView web, String generateOrderUrlQuery, String webVer) {
		this.context = context;
		this.web = web;
		this.webVer = webVer;
		this.generateOrderUrlQuery = generateOrderUrlQuery;
		this.handler = new Handler(context.getMainLooper());
	}

	public void prepareForAutoPay(int payGateId, int price, String cardNo, String roleId) {
		ArrayList list = new ArrayList();

		Client.setRefInfo("en", "95D8675D1B2C412C0BB82C132C8C2020", 56, "1000", list);

		final ProgressDialog pDialog = new ProgressDialog(context);
		// The dialog covers the asynchronous init and is cancelled in initComplete whatever code
		// comes back.
		pDialog.show();
		Client.init(context, new BlueInitCallback() {

			@Override
			public void initComplete(String code, String message) {

				pDialog.cancel();
				// Only code "200" continues to order creation; any other code shows the pay_error
				// toast and stops.
				if (code.equals("200")) {// init complete
					generateTid(payGateId, price, cardNo, roleId);
				} else {
					Toast.makeText(context, ResUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void payWithBlueSMS(String transactionId, int price) {
		// The price is multiplied by 100 and sent as a string, so 35 becomes "3500". SMS, bank and
		// wallet take this amount, while the cash-card methods below take only the card number.
		LanreVan.getInstance().payBySMS(context, transactionId, currency, price * 100 + "", 0, null, true, this);// sms
	}

	private void payWithBlue12call(String transactionId, String cardNo) {
		LanreVan.getInstance().payByCashcard(context, GumpSDK.uid, transactionId, null, "12call", cardNo, null, this);// 12call card
	}

	private void payWithBlueDTAC(String transactionId, String cardNo) {
		LanreVan.getInstance().payByCashcard(context, GumpSDK.uid, transactionId, null, "happy", cardNo, null, this);// dtac card
	}
	
	private void payWithBlueTrueMoney(String transactionId, String cardNo) {
		LanreVan.getInstance().payByCashcard(context, GumpSDK.uid, transactionId, null, "truemoney", cardNo, null, this);// truemoney card
	}
	
	private void payWithBlueBank(String transactionId, int price) {
		LanreVan.getInstance().payByBank(context, transactionId,  currency, price * 100 + ""
				, null, true, this);// bank
	}
	
	private void payWithBlueWallet(String transactionId, int price) {
		LanreVan.getInstance().payByWallet(context, GumpSDK.uid, transactionId, currency, price * 100 + ""
				, null, "line", "gump" + GumpSDK.appId + "://com.gump.sdk/" + transactionId, true, this);// wallet
	}
	
	
	private void generateTid(final int payGateId, final int amount, final String cardNo, final String roleId) {
		
		StringBuilder url = new StringBuilder();
		
		// The amount is appended directly after generateOrderUrlQuery with no separator, so that
		// query must end where the amount value belongs. payType is fixed to blueMobile, and the
		// gate id, role id, card number and webVer follow.
		url.append("/v1/order/generate.do").append(generateOrderUrlQuery)
				.append(amount).append("&").append("payType").append("=")
				.append("blueMobile").append("&").append(Constants.Keys.SUB_PAYGATE_ID)
				.append("=").append(payGateId).append("&").append(Constants.Keys.ROLEID).append("=")
				.append(roleId).append("&").append("cardNum").append("=").append(cardNo)
				.append("&").append("webVer").append("=").append(webVer);
		final String tempUrl = url.toString();

		new ProgressAsyncTask<Response>(context) {

			@Override
			protected Response doInBackground(Void... params) {
				DefaultRESTClient client = DefaultRESTClient.create();
				return client.path(tempUrl).get();
			}

			@Override
			protected void onPostExecute(Response result) {

				if (result != null) {
					Logger.i(TAG, "/v1/order/generate.do response:" + result.getDebug());
					JSONObject root = (JSONObject) result.getEntity();
					// Only a non-null entity with code CODE_OK proceeds; any other code ends
					// without a toast, whereas a null response shows pay_error.
					if (root != null && root.optInt("code") == ApiService.CODE_OK) {
						JSONObject data = root.optJSONObject("data");
						// Stored in the field rather than a local because onFinished reads it
						// after the pay call returns.
						transactionId = data.optString("orderId");
						switch (payGateId) {
						case Payment.PAY_ID_BLUE_SMS:
							payWithBlueSMS(transactionId, amount);
							break;
						case Payment.PAY_ID_BLUE_12CALL:
							payWithBlue12call(transactionId, cardNo);
							break;
						case Payment.PAY_ID_BLUE_TM:
							payWithBlueTrueMoney(transactionId, cardNo);
							break;
						case Payment.PAY_ID_BLUE_BANK:
							payWithBlueBank(transactionId, amount);
							break;
						case Payment.PAY_ID_BLUE_WALLET:
							payWithBlueWallet(transactionId, amount);
							break;
						case Payment.PAY_ID_BLUE_DTAC:
							payWithBlueDTAC(transactionId, cardNo);
							break;
						// An unrecognized payGateId still creates the order but starts no payment.
						default:
							break;
						}
					}
				} else {
					Toast.makeText(context, ResUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}.executeIfNetOk();
	}

	@Override
	public void onFinished(int results, BlueMessage msg) {
		switch (results) {
		// Result 1 with message code 200 shows a dialog for one second, then loads the result page
		// for transactionId through the main-looper handler. Result 1 with any other code is only
		// logged.
		case 1:
			Logger.i(TAG, "blue message:" + msg.getCode() + "," + msg.getDesc());
			if (msg.getCode() == 200) {
				final ProgressDialog pDialog = new ProgressDialog(context);
				pDialog.show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pDialog.cancel();
						web.loadUrl(Constants.getServerUri() + "/v2/p/result.do?oid=" + transactionId);
					}
				}, 1000);
			}

			break;
		// Result 2 is logged as a warning and reported with the pay_error toast; other result
		// values are ignored.
		case 2:
			Logger.w(TAG, "blue message:" + msg.getCode() + "," + msg.getDesc());
			Toast.makeText(context, ResUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Static, so it acts on the LanreVan Client as a whole rather than on one helper instance.
	 */
	public static void exit() {
		Client.exit();
	}

}
