package com.bz.bige.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

// Stand-in for Google Play's in-app billing helper (a billing service; no registry serves it).
// The purchases the Play account owns are kept in the app's "iab_store" preferences. The purchase
// screen is started for a result, which the activity hands back to handleActivityResult: it is
// unpaid (response 1, user cancelled) unless a test calls payPendingPurchase() first.
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static boolean sPaid;
    private final Context mContext;
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The public key is ignored, so no purchase signature is checked. The public helper keeps the
     * key and verifies each purchase's signature against it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    // The test's own call: the purchase now waiting for its result is paid.
    public static void payPendingPurchase() {
        sPaid = true;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        // This stand-in logs nothing.
    }

    /**
     * Reports success at once on the calling thread, whereas the public helper first binds to the
     * billing service and answers once it connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void disposeWhenFinished() {
        mPurchaseListener = null;
    }

    /**
     * Builds the inventory and answers synchronously, whereas the public helper queries on a
     * background thread and posts the result back.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotInProgress("refresh inventory");
        Inventory inv = new Inventory();
        for (Object json : store().getAll().values()) inv.addPurchase(purchase((String) json));
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotInProgress("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
        sPaid = false;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        boolean paid = sPaid && resultCode == Activity.RESULT_OK;
        sPaid = false;
        mPurchaseListener = null;
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        String json;
        try {
            json = new JSONObject().put("packageName", mContext.getPackageName()).put("productId", mPurchasingSku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", mPurchasingPayload).put("purchaseToken", UUID.randomUUID().toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store().edit().putString(mPurchasingSku, json).commit();
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase(json));
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotInProgress("consume");
        String sku = purchase.getSku();
        if (store().contains(sku)) {
            store().edit().remove(sku).commit();
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + sku));
        }
    }

    private void checkNotInProgress(String operation) throws IabAsyncInProgressException {
        // The purchase flow is the one operation that stays open, until its result comes back.
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (launchPurchaseFlow) is in progress.");
        }
    }

    private SharedPreferences store() {
        return mContext.getSharedPreferences("iab_store", Context.MODE_PRIVATE);
    }

    // Google signs each purchase with its own key, which no stand-in has: a digest of the JSON stands in.
    private static Purchase purchase(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
