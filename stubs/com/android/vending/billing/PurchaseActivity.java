// Stand-in for the store app's purchase screen: it returns at once, paid or not as
// InAppBillingService says (unpaid unless a test set it).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
    private static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");

        if (!InAppBillingService.paid) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
            finish();
            return;
        }

        String token = UUID.randomUUID().toString();
        synchronized (InAppBillingService.ownedPurchases) {
            InAppBillingService.ownedPurchases.put(token, sku);
        }
        try {
            String purchaseData = new JSONObject().put("productId", sku).put("purchaseToken", token).toString();
            // Unlike Google Play, no INAPP_DATA_SIGNATURE is returned and the data holds only
            // productId and purchaseToken.
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchaseData));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
