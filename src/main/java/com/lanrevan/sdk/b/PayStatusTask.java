/*
 * Polls a payment's status on a worker thread until the server reports a non-pending status or the
 * attempt budget runs out, then hands one result message to the caller's callback. The run method
 * first validates its inputs and shows a loading dialog. It then builds a signed query from the
 * operator id, product id and transaction id, and repeats the request with a pause after each
 * pending answer. Every exit, including errors, ends in a single h.a call with the callback, the
 * activity and the message.
 */
package com.lanrevan.sdk.b;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrevan.core.pay.ad;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import java.util.HashMap;
import java.util.Map;

class PayStatusTask
  implements Runnable
{
  private final IPayCallback callback;
  private final String transactionId;
  private final Activity activity;
  private final String payType;
  private final int maxAttempts;

  /**
   * maxAttempts is not checked here; it is clamped when run starts, by the retry rule below.
   */
  PayStatusTask(IPayCallback callback, String transactionId, Activity activity, String payType, int maxAttempts)
  {
    this.callback = callback;
    this.transactionId = transactionId;
    this.activity = activity;
    this.payType = payType;
    this.maxAttempts = maxAttempts;
  }

  public void run()
  {
    int retryCount = 6;
    BlueMessage message = new BlueMessage();
    try
    {
      // A missing callback, activity or transaction id skips the network entirely and reports code
      // e.i with a parameter error description.
      if ((this.callback == null) || (TextUtils.isEmpty(this.transactionId)) || (this.activity == null) )
      {
        message.setCode(com.lanrevan.data.e.i);
        message.setDesc("parameter error");
        h.a(this.callback, this.activity, message);
      }
      else
      {
        // Determine operator ID
        int idOperator = (Client.m_BankChargeInfo.c) ? com.lanrevan.data.b.d : Client.m_iOperatorId;

        // Show loading dialog
        h.a(this.activity, (CharSequence) "", (CharSequence) "Loading");

        // Build URL
        String strUrl = com.lanrevan.data.j.l();
        // The "line" pay type replaces whatever operator id the bank-charge flag chose with 19.
        if (payType.equals("line")) {
          idOperator = 19;
        }

        // Prepare parameters
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("operatorId", idOperator);
        params.put("t_id", this.transactionId);
        params.put("productid", Client.getProductId());
        params.put("v", 100036001);

        // The signed string uses a fixed key order and leaves out "v", so the encrypt value covers
        // only operatorId, productid and t_id. Changing that order or that key set changes the
        // value sent.
        String query = "operatorId=" + params.get("operatorId").toString() + "&productid=" + params.get("productid").toString() + "&t_id=" + params.get("t_id");
        String encryptionData = e.a(query + Client.getEncrypt());
        params.put("encrypt", encryptionData);

        // Ensure the maximum number of retries is between 3 and 6
        if (maxAttempts > 3 && maxAttempts <= 6) {
          retryCount = maxAttempts;
        } else if (maxAttempts <= 6) {
          retryCount = 3;
        }

        int waitMillis = 2000;
        while (true) {
          ad.a response = null;
          // The counter drops before each request, so the request that brings it to zero is the
          // last one, and its result is delivered whatever its status.
          retryCount--;
          int statusCode;
          try {
            // Make the payment status request
            String responseData = d.a(activity, strUrl, query, params).b();
            response = ad.b(responseData);
            statusCode = Integer.parseInt(response.a("status"));
          } catch (Exception ex) {
            statusCode = response.c("status");
            message.setDesc(ex.getMessage());
          }
          message.setCode(statusCode);

          try {
            message.setPrice(response.c("price") + "");
          } catch (Exception ex) {
            message.setDesc(ex.getMessage());
          }

          // If all retries are completed, return to the payment status callback
          if (retryCount == 0) {
            h.a(this.callback, this.activity, message);
            return;
          }

          // Any status other than pending ends the polling
          if (statusCode != com.lanrevan.data.e.b && statusCode != com.lanrevan.data.e.h) {
            h.a(this.callback, this.activity, message);
            return;
          }

          // Still pending: wait a little longer each time before polling again
          Thread.sleep(waitMillis);

          if (retryCount == 0) {
            message.setCode(com.lanrevan.data.e.h);
            h.a(this.callback, this.activity, message);
            return;
          }
          waitMillis++;
        }
      }
    }
    catch (Exception ex) {
      // Exceptions of type com.lanrevan.sdk.a.a supply their own code and message; anything else
      // is reported as code e.i.
      if ((ex instanceof com.lanrevan.sdk.a.a)) {
        message.setCode(((com.lanrevan.sdk.a.a)ex).a());
        message.setDesc(((com.lanrevan.sdk.a.a)ex).getMessage());
      } else {
        message.setCode(com.lanrevan.data.e.i);
        message.setDesc(com.lanrevan.data.f.a((byte)45));
      }
      h.a(this.callback, this.activity, message);
    } 
  }
}
