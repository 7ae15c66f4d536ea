/*
 * Fetches the school's payment gateways through ServerRequest and records three things in the
 * default settings: whether to show a payment option, whether there are several gateways, and the
 * gateway's name when there is exactly one. The holder always hears back once, on the main thread.
 * On success it gets true and the raw body. When the reply is missing or not the expected JSON it
 * gets false, the body (possibly null) and a message.
 */
package com.alridex.veda.Account.unused.api;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.json.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonV2 {

    /**
     * Receives the outcome; jsonString is the reply body exactly as received.
     */
    public interface PaymentGatewayResponseHolder {
        void setResponse(Boolean status, String jsonString, String message);
    }

    private final Context context;

    public AccountJsonV2(Context context) {
        this.context = context;
    }

    /**
     * Fetches the school's payment gateways and stores what the payment card needs, with today's
     * date so that they are fetched once a day.
     */
    public void getAllPaymentGateways(PaymentGatewayResponseHolder holder) {
        ServerRequest.school("payment_gateways", body -> {
            try {
                // A null body means the request failed; throwing here sends it down the same
                // failure path as malformed JSON.
                if (body == null) throw new JSONException("no reply");
                JSONArray gateways = new JSONObject(body).getJSONArray("message");
                // Example: two gateways store true, true and an empty name, while one gateway
                // stores true, false and its "name". The date is written only when parsing
                // succeeded, so after a failure checkDateToCallPaymentGatewayApi still reports a
                // fetch as due.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("showpaymentoption", gateways.length() > 0)
                        .putBoolean("hasMultiplePaymentGateway", gateways.length() > 1)
                        .putString("singlePaymentGatewayName", gateways.length() == 1 ? gateways.getJSONObject(0).getString("name") : "")
                        .putString(Utilities.PAYMENT_GATEWAY_CHECK_DATE, Utilities.today())
                        .apply();
                holder.setResponse(true, body, "");
            } catch (JSONException e) {
                holder.setResponse(false, body, "The payment gateways could not be had");
            }
        });
    }
}
