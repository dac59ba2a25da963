package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for Google Play's in-app billing helper: one purchase, read from its original JSON.
public class Purchase {
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    /**
     * Unlike the public class, this takes no item type and skips order id, state and token.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
