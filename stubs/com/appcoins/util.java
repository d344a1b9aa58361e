// Stand-in for the AppCoins wallet helper: asks the PackageManager whether the wallet app is
// installed and shows the install message in a plain dialog. Proof-of-attention is not rebuilt.
package com.appcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public class util {
    private static final String WALLET_PACKAGE = "com.appcoins.wallet";

    public static boolean hasWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showWalletInstallDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void startPOA(Application application, Activity activity) {
    }
}
