// Stand-in for the Play Store's in-app billing service (IInAppBillingService, API version 3) and
// its buy screen, which are not rebuilt. It runs in this process: the products it sells and
// their prices come from its data file res/raw/billing_products.json (in stubs/res). It owns
// nothing and ends every purchase flow unpaid, unless a test's own call (setBuyerPays) makes the
// buyer pay; a paid purchase is then owned and carries the developer payload of its flow.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IInAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static IInAppBillingService instance;
    private static boolean buyerPays;

    /** productId -> its details as the store lists them. */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** productId -> the owned purchase's data. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private int orders;

    private IInAppBillingService(Context context) throws Exception {
        int id = context.getResources().getIdentifier("billing_products", "raw", context.getPackageName());
        InputStream in = context.getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        JSONArray list = new JSONArray(out.toString("UTF-8"));
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
        }
    }

    /**
     * Stands in for binding the store's service (action
     * com.android.vending.billing.InAppBillingService.BIND) and Stub.asInterface: the one store of
     * this device, which reads its data file on first use.
     */
    public static synchronized IInAppBillingService bind(Context context) throws Exception {
        if (instance == null) {
            instance = new IInAppBillingService(context);
        }
        return instance;
    }

    /** For tests: whether the buyer pays in the purchase flows that follow. */
    public static synchronized void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    /** For tests: a new store that owns nothing, with a buyer who doesn't pay. */
    public static synchronized void reset() {
        instance = null;
        buyerPays = false;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && product.optString("type").equals(type)) {
                details.add(product.toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** The buy intent names the store's buy screen, with the product and the flow's payload. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!products.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE");
            buyIntent.putExtra("packageName", packageName);
            buyIntent.putExtra("sku", sku);
            buyIntent.putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", buyIntent);
        }
        return bundle;
    }

    /**
     * Stands in for the store's buy screen, which a device opens with the buy intent through
     * Activity.startIntentSenderForResult. The screen closes at once: unpaid (RESULT_CANCELED,
     * user canceled), or, when the buyer pays, with the new owned purchase. Its result reaches
     * the caller's onActivityResult on the main thread, as the system hands back a closed
     * screen's result.
     */
    public void startBuyScreen(final Activity caller, Intent buyIntent, final int requestCode) {
        final Intent data = new Intent();
        final int resultCode;
        synchronized (this) {
            if (buyerPays) {
                JSONObject purchase = new JSONObject();
                try {
                    orders++;
                    purchase.put("orderId", "STANDIN." + orders);
                    purchase.put("packageName", buyIntent.getStringExtra("packageName"));
                    purchase.put("productId", buyIntent.getStringExtra("sku"));
                    purchase.put("purchaseTime", System.currentTimeMillis());
                    purchase.put("purchaseState", 0);
                    purchase.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
                    purchase.put("purchaseToken", "standin-token-" + orders);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                owned.put(buyIntent.getStringExtra("sku"), purchase);
                data.putExtra("RESPONSE_CODE", RESULT_OK);
                data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                data.putExtra("INAPP_DATA_SIGNATURE", "");
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                caller.onActivityResult(requestCode, resultCode, data, null);
            }
        });
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (products.get(purchase.getKey()).optString("type").equals(type)) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue().toString());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
