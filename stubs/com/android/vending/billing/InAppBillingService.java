// Stand-in for the store app's in-app billing service, bound in-process. Purchases go through
// its purchase screen (PurchaseActivity), which answers unpaid unless a test's own call to
// setPaid(true) says the buyer paid. A paid purchase is kept until it is consumed once.
package com.android.vending.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class InAppBillingService extends Service {
    public static final String STORE_PACKAGE = "com.android.vending";
    static final int RESULT_OK = 0, RESULT_ITEM_NOT_OWNED = 8;

    static volatile boolean paid;
    static final Map<String, String> ownedPurchases = new HashMap<>();

    /** Only a test calls this: the buyer pays for the purchases that follow. */
    public static void setPaid(boolean paid) {
        InAppBillingService.paid = paid;
    }

    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(STORE_PACKAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    public static class Store extends Binder {
        /**
         * Always answers RESULT_OK here, unlike Google Play's service, which takes the API
         * version, package and item type and can report billing unavailable.
         */
        public int isBillingSupported() {
            return RESULT_OK;
        }

        public Bundle getBuyIntent(Context context, String sku) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", new Intent(context, PurchaseActivity.class).putExtra("sku", sku));
            return bundle;
        }

        public int consumePurchase(String purchaseToken) {
            synchronized (ownedPurchases) {
                return ownedPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }
    }
}
