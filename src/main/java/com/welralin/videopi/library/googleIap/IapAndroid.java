/*
 * Runs one purchase through IabHelper and records its progress in volatile flags that another part
 * of the app reads by polling. androidIAP resets the flags and sets status 1. The purchase
 * callback then either sets status 2, or marks the purchase successful and, for a consumable
 * purchase, goes on to consume it; consuming marks consumed or sets status 2. Nothing here returns
 * the status to 0, so setPurchasedStatus lets the reader do that.
 */
package com.welralin.videopi.library.googleIap;

import android.app.Activity;
import android.content.Context;

import com.welralin.videopi.android.util.IabHelper;
import com.welralin.videopi.android.util.IabResult;
import com.welralin.videopi.library.LogD;

/**
 * One in-app purchase at a time. BuyCoinFragment polls its state: purchased and consumed means
 * the coins may be added, purchasedStatus 2 means the purchase failed.
 */
public class IapAndroid {
    /**
     * Request code given to startActivityForResult. The activity's result must be forwarded to
     * mHelper.handleActivityResult for the callbacks below to run.
     */
    static final int RC_REQUEST = 10001;

    public IabHelper mHelper;
    private Activity activity;

    /**
     * volatile so a reader on another thread sees what the callbacks write.
     */
    private volatile boolean purchasedSuccessful;
    private volatile boolean consumedSuccessful;
    /** 0 = nothing pending, 1 = purchase in progress, 2 = failed */
    private volatile int purchasedStatus;
    private String productID = "";

    /**
     * Setup starts at once and only logs its result. A purchase started before the service
     * connects is refused by the helper with code 3, which sets status 2.
     */
    public IapAndroid(Activity activity, Context context) {
        this.activity = activity;
        mHelper = new IabHelper(context);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogD.log("IAP setup : " + result.getMessage());
            }
        });
    }

    /**
     * All flags are reset before launching, because a refusal inside launchPurchaseFlow calls back
     * before the call returns.
     */
    public void androidIAP(String productId, final boolean consumable) {
        purchasedSuccessful = false;
        consumedSuccessful = false;
        purchasedStatus = 1;
        productID = productId;

        mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, IabHelper.Purchase purchase) {
                LogD.log("IAP purchase : " + result.getMessage());
                if (result.isFailure()) {
                    purchasedStatus = 2;
                    return;
                }
                purchasedSuccessful = true;
                // A non-consumable purchase ends here with purchasedSuccessful true,
                // consumedSuccessful false and status still 1.
                if (!consumable) return;

                // consume reports synchronously, so consumedSuccessful is set before this callback
                // returns.
                mHelper.consume(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(IabHelper.Purchase purchase, IabResult result) {
                        LogD.log("IAP consume : " + result.getMessage());
                        if (result.isSuccess()) {
                            consumedSuccessful = true;
                        } else {
                            purchasedStatus = 2;
                        }
                    }
                });
            }
        });
    }

    public boolean getPurchasedSuccessful() {
        return purchasedSuccessful;
    }

    public boolean getConsumedSuccessful() {
        return consumedSuccessful;
    }

    public String getProductID() {
        return productID;
    }

    public int getPurchasedStatus() {
        return purchasedStatus;
    }

    public void setPurchasedStatus(int purchasedStatus) {
        this.purchasedStatus = purchasedStatus;
    }
}
