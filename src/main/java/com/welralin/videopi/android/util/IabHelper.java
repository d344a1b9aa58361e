/*
 * Binds to the billing service through a ServiceConnection and keeps the binder in mService only
 * when it is the expected store type; every later call treats a null mService as billing
 * unavailable. A purchase starts in launchPurchaseFlow, which asks the service for a buy intent,
 * starts it for a result and remembers the request code and listener. handleActivityResult matches
 * that code, clears the listener so the result is delivered once, and turns the returned JSON into
 * a Purchase. consume then returns the purchase token to the service and reports back
 * synchronously. startSetup must have connected before either call can succeed, and every outcome
 * travels as an IabResult.
 */
package com.welralin.videopi.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the store's in-app billing service: binds to it, launches a purchase and consumes a
 * consumable purchase. The purchase screen answers through the activity's onActivityResult,
 * which hands it to handleActivityResult.
 */
public class IabHelper {
    /**
     * 0 and 3 are compared with codes the service returns. -1002 is produced only inside this
     * class, for an answer that is missing or cannot be read.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Keys read from the service's bundle and from the purchase screen's result intent.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * A purchase the store reported paid: its product id and the token that consumes it.
     */
    public static class Purchase {
        final String sku;
        final String token;

        Purchase(String sku, String token) {
            this.sku = sku;
            this.token = token;
        }
    }

    /**
     * The service is bound on the application context, not on whatever context the caller passed
     * in.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected accepts the binder, and null again after a disconnect; each
     * operation checks it first.
     */
    private InAppBillingService.Store mService;
    /**
     * Request code and listener of the one purchase in flight. The listener is cleared once its
     * result is handled, so a later result with the same code returns false.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The listener is called once per outcome: at once with code 3 if bindService refuses, or
     * later from the connection with the code from isBillingSupported. A disconnect does not call
     * it.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of another type leaves mService null, and setup is reported as
                // unavailable.
                if (!(service instanceof InAppBillingService.Store)) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                mService = (InAppBillingService.Store) service;
                listener.onIabSetupFinished(new IabResult(mService.isBillingSupported(), "Setup finished."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // When bindService returns false the connection callbacks are not expected to run, so the
        // failure is reported here.
        if (!mContext.bindService(InAppBillingService.bindIntent(), serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Failures before the purchase screen opens call the listener right away with a null purchase.
     * On success nothing is reported until handleActivityResult runs.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up."), null);
            return;
        }

        Bundle buyIntentBundle = mService.getBuyIntent(mContext, sku);
        // Bundle.getInt returns 0 when the key is absent, and 0 equals RESULT_OK, so a bundle
        // without a code is taken as success.
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
            return;
        }

        // These are stored only after the buy intent is good, so a refused launch leaves any
        // earlier pending request as it was.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult((Intent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT), requestCode);
    }

    /**
     * Returns true when the result belongs to the purchase this helper launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no purchase pending, is left for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before the callback runs, so a repeated result for the same code
        // is ignored.
        mPurchaseListener = null;

        // A missing intent or a missing code counts as -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A failed purchase never reports 0. If the code was OK but the result code or the
            // data failed, -1002 is used instead. For example, RESULT_CANCELED with code 0 gives
            // -1002, and RESULT_OK with code 1 gives 1.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Purchase failed."), null);
            return true;
        }

        try {
            JSONObject json = new JSONObject(purchaseData);
            // Both productId and purchaseToken must be present, because JSONObject.getString
            // throws JSONException on a missing key and that lands in the catch branch.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(json.getString("productId"), json.getString("purchaseToken")));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Synchronous: the listener runs before consume returns. It gets 3 when no service is bound,
     * otherwise the service's code.
     */
    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : mService.consumePurchase(purchase.token);
        listener.onConsumeFinished(purchase, new IabResult(response, "Consume of " + purchase.sku));
    }
}
