// Stand-in for the Google Mobile Ads SDK's banner view: a loaded banner shows the word "Advertisement".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Repeat calls keep the first banner; the SDK requests a new ad.
        if (getChildCount() > 0) return;
        TextView banner = new TextView(getContext());
        banner.setText("Advertisement");
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(0, 16, 0, 16);
        addView(banner);
    }
}
