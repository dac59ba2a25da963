/*
 * Runs in-app purchases for the native game engine through IabHelper. initStoreKit sets up billing
 * and consumes any owned SKUs listed in avaiableSku, requestPurchase launches the purchase flow
 * with a developer payload, and the purchase listener checks that payload before consuming the
 * item. A successful consume posts the signed receipt to a validation server, whose reply decides
 * between bigeJNI.nativeOnPurchaseStateChange and nativeOnPurchaseError. Listeners share the
 * fields _itemId, _quantity, _msg and errorCode1 with runnables queued on the GL thread, where the
 * network calls and native callbacks run; results are also reported through addLog.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
    static final String TAG = "bzStoreKitManagerAndroid";

    //	please change your publickey on this
    static String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    /**
     * Must be called with a real key before initStoreKit, which throws while the placeholder text
     * is still present.
     */
    public static void setPublicyKey(String key) {
        base64EncodedPublicKey = key;
    }

    private Activity mActivity = null;
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    // The helper object
    private IabHelper mHelper;

    public bzStoreKitManagerAndroid(BigeMain appMain, GLSurfaceView glview) {
        super(appMain, glview);
        mActivity = appMain;
    }

    /**
     * Set only once setup succeeds; until then isCanUseStore reports false.
     */
    private boolean mIsCanUseStorekit = false;

    public void initStoreKit()
    {
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        // Calling initStoreKit again disposes the previous helper so only one billing connection
        // is live.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false, TAG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // onDestroy may have cleared the helper while setup was running, so the callback
                // stops here instead of using it.
                if (mHelper == null) return;

                mIsCanUseStorekit = true;

                //        list up storekit item(or cosumable item)
                Random r = new Random();
                // The seed falls in 228..987 and the order counter starts in 0..99; both feed
                // getPayload, so they are fixed per setup and change on each initStoreKit.
                int orderNumber = r.nextInt(760) + 228;
                payloadSeed = orderNumber;
                request_order = r.nextInt(100);

                try {
                    // Consumes purchases left over from earlier sessions; if another async
                    // operation is running, the query is skipped.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    return;
                }
            }
        });
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }


    @Override
    public boolean isCanUseStore() {
        return mIsCanUseStorekit;
    }

    /**
     * Stays -1 until setup succeeds, so payloads built earlier use -1 as the seed.
     */
    private int payloadSeed = -1;

    /**
     * SKUs treated as consumable; only these are checked for leftover purchases after the
     * inventory query.
     */
    private List<String> avaiableSku = new ArrayList<String>();
    public void addAvaiableSku(String sku) {
        avaiableSku.add(sku);
    }
    public void clearAvaiableSku() {
        avaiableSku.clear();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            // Check the cosumabe inventory
            for (String sku : avaiableSku) {
                // A non-null purchase means the item is still owned, for example from a flow that
                // never reached consume, so it is consumed without a payload check.
                Purchase itemPurchase = inventory.getPurchase(sku);
                if (itemPurchase != null) {
                    //it may be left purchase
                    try {
                        mHelper.consumeAsync(itemPurchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e1) {
                    }
                }

            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            // Quantity is always reported as 1; when the purchase is null the SKU requested last
            // stands in as the item id.
            _quantity = 1;
            String billingDate = "";
            if (purchase == null) {
                _itemId = _sku;
            } else {
                _itemId = purchase.getSku();
                billingDate = "" + purchase.getPurchaseTime();
            }

            // Failures are reported to native code with the billing response code and then logged.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {
                }

                complain("Error purchasing: " + result);

                _msg = "r:" + result.getMessage();
                errorCode1 = result.getResponse();

                mGLview.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                });

                addLog(_itemId, _msg, errorCode1, false, billingDate);

                return;
            }
            // A purchase whose payload does not match what getPayload gives now is rejected and
            // never consumed.
            if (!verifyDeveloperPayload(purchase)) {
                _msg = "r:" + result.getMessage();
                errorCode1 = result.getResponse();
                mGLview.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                });
                addLog(_itemId, _msg, errorCode1, false, billingDate);
                return;
            }

            // Consuming triggers mConsumeFinishedListener, which continues with receipt
            // validation.
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                return;
            }
        }
    };

    private String getPayload(String sku) {
        // Concatenates the SKU, the order counter and the XOR-ed seed with no separator between
        // the last two: for sku "gem", request_order 5 and an XOR result of 300 the payload is
        // "_gem_5300".
        String payload = "_" +  sku + "_" +request_order + (payloadSeed ^ 0xb3);
        return payload;
    }

    private int request_order = 0;
    private String _sku;
    String _itemId;
    int _quantity;
    String _msg;

    public boolean requestPurchase(String sku) {
        request_order++;
        // Wraps the counter back to 0 after 9999999; verification uses the counter's current
        // value, so only the most recent request's payload matches.
        if (request_order > 9999999) request_order = 0;
        _sku = sku;
        String payload = getPayload(sku);
        try {
            mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the helper exists and handled the result as part of the purchase
     * flow.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return false;
        }

        return true;
    }


    private Purchase _purchase;
    int errorCode1;
    /**
     * The queued runnables read the shared fields when they run on the GL thread, not when they
     * are queued.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            _quantity = 1;
            _billingDate = "";

            if (purchase == null) {
                _itemId = "error";
                // With no result either, the code -99 marks the error.
                if(result == null) {
                    errorCode1 = -99;
                    _msg = "r:null";
                } else {
                    errorCode1 = result.getResponse();
                    _msg = "r:" + result.getMessage();
                }


                mGLview.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                });
                addLog(_itemId, _msg, errorCode1, false, _billingDate);
                return;
            }

            _billingDate = "" + purchase.getPurchaseTime();

            _itemId = purchase.getSku();


            _msg = "r:" + result.getMessage();
            errorCode1 = result.getResponse();
            _purchase = purchase;

            // A null _sku means no purchase was requested in this session, for example a leftover
            // consumed after the inventory query, so any consumed SKU is accepted.
            if (result.isSuccess() && (_sku == null || _itemId.equals(_sku))) {
                checkValidateReceiptAndPurchase(purchase);
            } else {
                mGLview.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", errorCode1, 0);
                    }
                });
                addLog(_itemId, _msg, errorCode1, false, _billingDate);
                return;
            }
        }
    };

    private boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) return false;

        String payload = p.getDeveloperPayload();
        String sku = p.getSku();

        // The payload must match the one generated when the purchase was requested
        String require_payload = getPayload(sku);
        // Recomputes the expected payload from the purchase's SKU and the current counter and
        // seed, so a restart or a later request changes the expected value.
        if (require_payload.equals(payload)) {
            return true;
        } else {
            // The logged message includes the received payload, with -98 as the error code.
            addLog(sku, "payload fail" + payload, -98, false, "" + p.getPurchaseTime());
        }

        return false;
    }

    StringBuffer sb_receipt = null;
    /**
     * Sent as the "c" field with each receipt and also used to derive the code expected back from
     * the server.
     */
    int code_receipt = -1;

    private List<String> recepit_msg = new ArrayList<String>();
    private String _billingDate = "";
    private boolean checkValidateReceiptAndPurchase(Purchase p) {
        try {
            // The body is form-encoded: the original purchase JSON and its signature are
            // URL-encoded as UTF-8.
            sb_receipt = new StringBuffer();
            sb_receipt.append("receipt=");
            sb_receipt.append(URLEncoder.encode(p.getOriginalJson(), "UTF-8"));
            sb_receipt.append("&sig=");
            sb_receipt.append(URLEncoder.encode(p.getSignature(), "UTF-8"));
            sb_receipt.append("&c=");
            sb_receipt.append(code_receipt);
        } catch (UnsupportedEncodingException e) {
        }

        // The POST runs inside the queued GL-thread runnable, so the native callbacks below are
        // called directly rather than queued again.
        mGLview.queueEvent(new Runnable() {
            @Override
            public void run() {
                String response = mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(
                            "http://receipt.gamestudio.example/mm/ios_receipt/gp_cd15_check_2.php",
                            sb_receipt.toString(), true);
                boolean isSuccess = false;


                boolean isInvalidCode = false;
                // The reply is split on ':'; the first token must be "ok" and the second, when
                // present, must equal a value derived from code_receipt.
                StringTokenizer st = new StringTokenizer(response, ":");
                if(st.countTokens() < 2) {
                    isSuccess = false;
                }

                int tokenIndex = 0;
                while(st.hasMoreTokens()) {
                    String val = st.nextToken();

                    if ( tokenIndex == 0 )
                    {
                        if ( val.equals("ok") )
                        {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } else if(tokenIndex == 1) {
                        int code = 0;
                        try {
                            code = Integer.valueOf(val);
                            // A second token that is not a number also counts as failure, through
                            // the catch.
                            int k = ((code_receipt ^ 0x7b ) * 0xd5) ^ 0x49;
                            k += 0xed;
                            if(code != k) {
                                isSuccess = false;
                                isInvalidCode = true;
                            }
                        } catch (Exception e) {
                            isSuccess = false;
                        }
                    }

                    tokenIndex++;
                }



                // Success reports state 0 for the item; failure reports -1818 to native code but
                // logs -1000.
                if ( isSuccess )
                {
                    bigeJNI.nativeOnPurchaseStateChange(0, _itemId, _quantity);
                    addLog(_itemId, _msg, 0, true, _billingDate);
                } else {
                    _msg = "fail receipt code" + "fail=" + isInvalidCode;
                    bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", -1818, 0);
                    addLog(_itemId, _msg, -1000, false, _billingDate);
                }
            }
        });

        return true;
    }


    private void complain(String message) {
        Log.e(TAG, "Error: " + message);
    }


    /**
     * Builds a form-encoded record of one outcome and adds it to recepit_msg under its lock; a
     * queued runnable then sends every pending record.
     */
    private void addLog(String pid, String msg, int error_code, boolean isSuccess, String billingDate) {
        String countryCode = mAppMain.getOesRoot().getCountryCode();
        StringBuffer sb = new StringBuffer();
        sb.append("sb=");
        sb.append("false");
        sb.append("&lang=");
        sb.append(countryCode);
        sb.append("&receipt=");
        sb.append("");
        sb.append("&uuid=");
        sb.append(mAppMain.getOesRoot().getUUID());
        Random r = new Random();
        // The "c" field is a random value in 0..998 for each record.
        int mm = r.nextInt(999);
        sb.append("&c=");
        sb.append(mm);

        sb.append("&pid=");
        sb.append(Uri.encode(pid));

        sb.append("&msg=");
        if (isSuccess) {
            sb.append("success");
        } else {
            sb.append(Uri.encode(msg));
        }

        sb.append("&date=");
        sb.append(billingDate);
        sb.append("&ecode=");
        sb.append(error_code);
        synchronized (recepit_msg) {
            recepit_msg.add(sb.toString());
        }

        // Whichever runnable runs first copies and clears the whole list, so a later runnable may
        // find nothing left to send.
        mGLview.queueEvent(new Runnable()  {
            @Override
            public void run() {
                List<String> msgs;
                synchronized (recepit_msg) {
                    msgs = new ArrayList<String>(recepit_msg);
                    recepit_msg.clear();
                }
                for (String s : msgs) {
                    mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(
                        "http://gamestudio.example/mm/ios_receipt/gp_check.php",
                        s, false);
                }
            }
        });

    }
}
