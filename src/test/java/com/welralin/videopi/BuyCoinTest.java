/*
 * Runs the app under Robolectric against the running host, as a returning user holding 30 coins on
 * the buy-coin tab, and checks how coins change. A rewarded video adds 100, a paid purchase adds
 * its pack, and an unpaid one adds nothing, checked both on screen and on the server. Purchases
 * use the full intent round trip: the intent the buy button starts is built into the store's
 * activity, and that activity's result is fed back to MainActivity.
 */
package com.welralin.videopi;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.launch;
import static start.AppStart.runLooper;
import static start.AppStart.startHost;
import static start.AppStart.stopHost;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinTest {
    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        startHost();
        // Registers the user with 30 coins on the server and saves matching local data, so launch
        // skips the tutorial and finds the daily reward already taken.
        Host.saveLocal(Host.returningUser(Host.userOnServer("buyer", 30)));
        main = (AppCompatActivity) launch().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        // Lets queued work from the tab switch run before the tests read the views.
        runLooper(1000);
    }

    @After
    public void tearDown() {
        stopHost();
    }

    private String gold() {
        return ((TextView) main.findViewById(R.id.textViewGold)).getText().toString();
    }

    @Test
    public void rewardedVideoAddsOneHundredCoins() throws Exception {
        View watch = main.findViewById(R.id.buttonWatchViewAds);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        runLooper(1000);
        // 30 + 100 = 130, both on screen and on the server.
        assertEquals("130", gold());
        assertEquals(130, Host.coinOnServer("buyer"));
        assertEquals("Successful, received 100 Points", ShadowToast.getTextOfLatestToast());
    }

    /** The store's purchase screen answers, and Android hands its answer back to MainActivity. */
    private void buy(int button) throws Exception {
        main.findViewById(button).performClick();
        // The purchase screen is the activity MainActivity started for a result. Its own result
        // code and intent are what Android would deliver back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, request.intent).create().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // A longer wait, so consuming and the server update can finish before the checks.
        runLooper(2500);
    }

    @Test
    public void paidPurchaseCreditsItsCoinsOnce() throws Exception {
        // Makes the store answer the following purchases as paid.
        InAppBillingService.setPaid(true);
        buy(R.id.buttonUSD1);
        // The USD1 pack credits 60000: 30 + 60000 = 60030.
        assertEquals("60030", gold());
        assertEquals(60030, Host.coinOnServer("buyer"));

        buy(R.id.buttonUSD10);
        // The USD10 pack adds 880000: 60030 + 880000 = 940030, which also shows the first purchase
        // was not credited again.
        assertEquals("940030", gold());
    }

    @Test
    public void unpaidPurchaseCreditsNothing() throws Exception {
        // Without setPaid the store answers as unpaid, so the coins stay at 30.
        buy(R.id.buttonUSD100);
        assertEquals("30", gold());
        assertEquals(30, Host.coinOnServer("buyer"));
    }
}
