/*
 * A dialog screen where the user earns coins by watching rewarded video ads or buying coin packs
 * through in-app purchase, keeping the locally held balance in step with a server. init registers
 * the fragment in GlobalData and requests fresh user details from the server. It then binds the
 * buttons, sets itself as the rewarded-video listener and starts a one-second polling timer. A
 * purchase button sets displayPurchasedProgress and starts the purchase on the shared IapAndroid,
 * and the timer polls updatePurchaseProgress until the purchase completes or fails. Coins are
 * always added locally first and then posted to the server, and a non-1 server reply subtracts
 * them again.
 */
package com.welralin.videopi.controller;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.welralin.videopi.MainActivity;
import com.welralin.videopi.R;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.ads.MyGoogleAds;
import com.welralin.videopi.library.googleIap.IapAndroid;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.http.AddCoin;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing RewardedVideoAdListener lets init pass this fragment to
 * myGoogleAds.initRewardedVideo so that the ad callbacks at the end of the class arrive here.
 */
public class BuyCoinFragment extends DialogFragment implements RewardedVideoAdListener {
    MyGoogleAds myGoogleAds;
    GlobalData globalData;
    MainActivity mainActivity;
    View view;

    IapAndroid iapAndroid;

    User user;
    AdView adView;
    /**
     * These buttons are looked up in initButtonCallback, which must run before
     * updateRewardedVideoButton and onRewardedVideoAdClosed use them.
     */
    Button buttonWatchViewAds, buttonOneDayFullVersion, buttonLoadingVideoAds,buttonBuyFullVersion;
    ProgressBar progressBarRewardedVideoAds;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by every purchase button and read by the timer task; while it is false, each one-second
     * poll does nothing.
     */
    private boolean displayPurchasedProgress;
    Timer timer;

    /**
     * These product IDs are passed to androidIAP and compared, ignoring case, in
     * performUpdatePurchaseData to choose how many coins to credit.
     */
    final String USD_1 = "coin60000", USD_10 = "coin880000", USD_100 = "coin10000000";

    boolean isUnderPromotionTime;

    Gson gson = new Gson();
    /**
     * Used only by updatePromotionTime when it reads the current time.
     */
    TimeZone timeZone = TimeZone.getTimeZone("SGT");




    public BuyCoinFragment() {
    }

    public static BuyCoinFragment newInstance() {
        return new BuyCoinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style when it builds its dialog, which happens after
        // onCreate, so setting it here takes effect.
        setStyle(STYLE_NO_TITLE, R.style.MenuDialogAppTheme);
        // This resizes the host activity's window, not the dialog's window.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_coin, container, false);
        // init runs after inflation because every lookup inside it reads from view.
        init();

        return view;
    }

    @Override
    public void onDetach() {
        // Stops the polling started in init; without this, the timer task would keep calling
        // updatePurchaseProgress on a detached fragment.
        super.onDetach();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void init() {
        // LogD.tagName is static, so log lines from any class carry this name until other code
        // reassigns it.
        LogD.tagName = BuyCoinFragment.class.getName();
        globalData = GlobalData.getInstance();
        mainActivity = globalData.mainActivity;
        // The user reference is read once here, and all later coin changes and rollbacks go
        // through this reference.
        user = globalData.saveData.getUser();


        myGoogleAds = globalData.myGoogleAds;

        globalData.buyCoinFragment = this;
        // Display latest data with database and not from local object copy
        getUserDetail();

        initButtonCallback();

        //Rewarded Videos Initialization
        myGoogleAds.initRewardedVideo(this);

        // The progress bar must be found before updateRewardedVideoButton, which toggles it.
        progressBarRewardedVideoAds = view.findViewById(R.id.progressBarRewardedVideoAds);
        updateRewardedVideoButton();


        createTimer();

        // The IapAndroid is created once and shared through GlobalData. The buttons call
        // globalData.iapAndroid while the poll reads the local field, and both refer to the same
        // object after the assignment below.
        if (globalData.iapAndroid == null) {
            globalData.iapAndroid = new IapAndroid(mainActivity, mainActivity);
        }

        iapAndroid = globalData.iapAndroid;


    }

    /**
     * Shows either the loading state, while also requesting a new ad, or the watch button,
     * depending on whether an ad is loaded. It runs at init, when an ad finishes loading, and
     * after a reward.
     */
    private void updateRewardedVideoButton() {
        if (!myGoogleAds.isVideoAdLoaded()) {
            buttonLoadingVideoAds.setVisibility(View.VISIBLE);
            buttonWatchViewAds.setVisibility(View.INVISIBLE);
            progressBarRewardedVideoAds.setVisibility(View.VISIBLE);
            //Request a new rewarded video ad
            myGoogleAds.loadRewardedVideoAd();

        } else {
            //Reward Ads Status
            buttonLoadingVideoAds.setVisibility(View.INVISIBLE);
            buttonWatchViewAds.setVisibility(View.VISIBLE);
            progressBarRewardedVideoAds.setVisibility(View.INVISIBLE);
        }
    }

    void initButtonCallback() {
        //Call For Show Video Fragment
        buttonWatchViewAds = view.findViewById(R.id.buttonWatchViewAds);
        buttonWatchViewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGoogleAds.displayRewardedVideoAd();
            }
        });

        //One day full version button, hidden and without action
        buttonOneDayFullVersion = view.findViewById(R.id.buttonOneDayFullVersion);
        buttonOneDayFullVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        buttonOneDayFullVersion.setVisibility(View.GONE);

        //Buy Full Version Button For Android IAP
        buttonLoadingVideoAds = view.findViewById(R.id.buttonLoadingVideoAds);
        buttonBuyFullVersion = view.findViewById(R.id.buttonBuyFullVersion);
        buttonBuyFullVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-version flag comes from the local user, which getUserDetail overwrites
                // when its reply arrives.
                if (user.isFullVersion()) {
                    displayToastMessage("You already purchased full version!");

                } else {
                    displayPurchasedProgress = true;
                    globalData.iapAndroid.androidIAP("full_version", true);
                }

            }
        });
        buttonBuyFullVersion.setVisibility(View.GONE);


        //USD 1.00 +60,000 POINTS button setup
        Button buttonUSD1 = view.findViewById(R.id.buttonUSD1);
        buttonUSD1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the purchase starts so that the next timer tick begins
                // watching its status.
                displayPurchasedProgress = true;
                globalData.iapAndroid.androidIAP(USD_1, true);
            }
        });


        //USD 10.00 +880,000 POINTS button setup
        Button buttonUSD10 = view.findViewById(R.id.buttonUSD10);
        buttonUSD10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPurchasedProgress = true;
                globalData.iapAndroid.androidIAP(USD_10, true);
            }
        });

        //USD 100.00 +10,000,000 POINTS button setup
        Button buttonUSD100 = view.findViewById(R.id.buttonUSD100);
        buttonUSD100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPurchasedProgress = true;
                globalData.iapAndroid.androidIAP(USD_100, true);
            }
        });

        //Refresh Screen Layout
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserDetail();
                // The spinner is cleared at once, before the asynchronous detail request has
                // answered.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }


    void createTimer() {
        //Poll the purchase status every second
        timer = new Timer();
        // The first run comes after one second and then runs every second on the Timer's own
        // background thread, so updatePurchaseProgress and everything it calls run off the UI
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updatePurchaseProgress();


            }
        }, 1000, 1000);
    }

    /**
     * Measures the time left until one calendar month after the user's creation time and sets
     * isUnderPromotionTime from it.
     */
    private void updatePromotionTime() {
        LogD.log("updatePromotionTime()");
        //SGT timezone
        long timeNowInMillisecond = Calendar.getInstance(timeZone).getTimeInMillis();

        Calendar thisCalendar = Calendar.getInstance();
        // getCreatedAt is treated as epoch milliseconds.
        thisCalendar.setTimeInMillis(user.getCreatedAt());
        // Interval 1 Month
        thisCalendar.add(Calendar.MONTH, 1);

        long timeLeftInMillisecond = thisCalendar.getTimeInMillis() - timeNowInMillisecond;

        // Each unit is whole milliseconds divided down and then reduced. For example, 90,061,000
        // ms gives 90,061 s % 60 = 1 second, 1,501 min % 60 = 1 minute, 25 h % 24 = 1 hour and 1
        // day.
        long second = (timeLeftInMillisecond / 1000) % 60;
        long minute = (timeLeftInMillisecond / (60)) / 1000 % 60;
        long hour = ((timeLeftInMillisecond / 60) / 60) / 1000 % 24;
        long day = (((timeLeftInMillisecond / 24) / 60) / 60) / 1000 % 365;

        // Zero counts as still inside the period. Once the time is past, the parts computed above
        // are negative, because Java's % keeps the sign.
        if (timeLeftInMillisecond >= 0) {
            isUnderPromotionTime = true;
            final String strPromotionTime = "Promotion time Left : " + "\n" + day + " Days " + hour + " Hours " + minute + " Minutes " + second + " Seconds\n\nBuy any point will get extra 50% points during the promotion period! Meaning if you buy 300 points, you will get 300 + 150 and total 450 Points";
        } else {
            isUnderPromotionTime = false;
        }

        try {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e) {
            LogD.log("Error : " + e.getMessage());
        }


    }

    /**
     * Posts the encoded user ID and copies created-at, full-version, banned and coin from the JSON
     * reply into the saved user. Failures are only logged, so the saved values stay as they were.
     */
    private void getUserDetail() {
        final String requestBody;
        String url = globalData.serverUrl + "/watch4watch/get-user-detail";
        String userId = globalData.saveData.getUser().getUserId();

        try {
            // If encoding throws, no request is queued and the outer catch only prints the stack
            // trace.
            requestBody = MyEncryption.encode(userId);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {

                        LogD.log("getUserDetail() VOLLEY : Successful responce : ");
                        LogD.log(response);
                        // An empty reply leaves the saved user untouched; a reply that is not
                        // valid JSON throws, and the exception is logged.
                        if (!response.isEmpty()) {
                            User user = gson.fromJson(response, User.class);
                            // Only these four fields are copied, and every other field of the
                            // saved user keeps its local value.
                            globalData.saveData.getUser().setCreatedAt(user.getCreatedAt());
                            globalData.saveData.getUser().setFullVersion(user.isFullVersion());
                            globalData.saveData.getUser().setBanned(user.isBanned());
                            globalData.saveData.getUser().setCoin(user.getCoin());
                        }


                    } catch (Exception e) {
                        LogD.log("Error : " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());

                }
            }) {


                @Override
                public byte[] getBody() throws AuthFailureError {

                    try {
                        // The body is the encoded string as UTF-8 bytes, and it is sent with the
                        // text/plain type below.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }
            };

            // Queuing sends the request asynchronously; this method returns before any reply.
            globalData.androidHttpUtils.queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    @UiThread
    private void closeSwipeRefreshLayout() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Adds 100 coins locally before the server confirms them, so the display updates at once, and
     * addUserPointToServer takes the 100 back if the server rejects it.
     */
    private void onRewardedVideoSucceeded() {
        //Important, Success Give Points
        user.setCoin(user.getCoin() + 100);
        addUserPointToServer(100, "Video Rewarded Succeeded : 100");
        mainActivity.updateUserCoin();

    }

    private void addUserPointToServer(final int coin, final String remark) {
        // The ID joins the user ID and the current milliseconds, for example abc_12345. Two calls
        // in the same millisecond produce the same ID.
        String transactionId = user.getUserId() + "_" + System.currentTimeMillis();
        AddCoin addCoin = new AddCoin();
        addCoin.setUserId(user.getUserId());
        addCoin.setCoins(coin);
        addCoin.setTransactionId(transactionId);
        addCoin.setRemark(remark);
        String url = globalData.serverUrl + "/watch4watch/add-coin";
        final String requestBody;


        try {
            // The AddCoin object is turned into JSON, then encoded, and that result is the
            // text/plain body.
            requestBody = MyEncryption.encode(gson.toJson(addCoin));
            LogD.log("requestBody=" + requestBody);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    LogD.log("VOLLEY : Successful responce");
                    LogD.log(response);

                    // Roll back the local coins when the server rejects them
                    try {
                        // Only a reply of 1 keeps the coins. For example, with a balance of 500
                        // and a credit of 100, the balance is 600 locally, and a reply of 0
                        // returns it to 500. A non-numeric reply throws, and the exception is
                        // logged with the coins still added and no toast shown.
                        if (Integer.parseInt(response) == 1) {
                            displayToastMessage("Successful, received " + coin + " Points");

                        } else {

                            user.setCoin(user.getCoin() - coin);
                            displayToastMessage("Failure, the server rejected.");

                        }
                        mainActivity.updateUserCoin();

                    } catch (Exception e) {
                        LogD.log("Error : " + e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                    // On a connection error, only the toast is shown and the coins added locally
                    // remain.
                    displayToastMessage("Failure, the connection error");

                }
            }) {


                @Override
                public byte[] getBody() throws AuthFailureError {

                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }
            };

            globalData.androidHttpUtils.queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Posts the encoded roleEquipped value and reports the server's answer by toast, changing
     * nothing on the local user.
     */
    private void updateUserToFullVersion(final String roleEquipped) {
        final String requestBody;
        String url = globalData.serverUrl + "/youcry/add-full-version";

        try {

            requestBody = MyEncryption.encode(roleEquipped);
            LogD.log("updateUserToFullVersion() requestBody=" + requestBody);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    LogD.log("VOLLEY : Successful responce");
                    LogD.log(response);

                    try {
                        // As with coins, the reply must parse as the integer 1 to count as
                        // success.
                        if (Integer.parseInt(response) == 1) {
                            displayToastMessage("Successful, your account has been granted to full version.");
                        } else {

                            displayToastMessage("Failure, the server rejected.");

                        }


                    } catch (Exception e) {
                        LogD.log("Error : " + e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                    displayToastMessage("Failure, the connection error");

                }
            }) {


                @Override
                public byte[] getBody() throws AuthFailureError {

                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }
            };

            globalData.androidHttpUtils.queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    void displayToastMessage(String message) {
        // The toast uses the activity as its context, so it needs mainActivity to be set, which
        // init does.
        Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
    }


    /**
     * It is call to check Android in App Purchased Status
     */
    public void updatePurchaseProgress() {
        // Once both purchase and consume report success, the flag is cleared before crediting so
        // that the next tick cannot credit the same purchase again. Status 2 ends the wait with no
        // credit and resets the status to 0; any other state keeps polling.
        if (displayPurchasedProgress) {
            if ((iapAndroid.getPurchasedSuccessful()) && iapAndroid.getConsumedSuccessful()) {
                displayPurchasedProgress = false;
                performUpdatePurchaseData(iapAndroid.getProductID());
            } else if (iapAndroid.getPurchasedStatus() == 2) {
                displayPurchasedProgress = false;
                iapAndroid.setPurchasedStatus(0);
            }
        }
    }

    /**
     * The coin amount is chosen by matching the product ID, ignoring case; an ID matching none of
     * the three constants credits nothing. Each branch adds locally, refreshes the shown balance,
     * and then posts the same amount to the server, which may roll it back.
     */
    private void performUpdatePurchaseData(String productId) {

        if (productId.equalsIgnoreCase(USD_1)) {

            user.setCoin(user.getCoin() + 60000);
            mainActivity.updateUserCoin();
            addUserPointToServer(60000, "Buy USD 1 : 60,000 coins");

        } else if (productId.equalsIgnoreCase(USD_10)) {
            user.setCoin(user.getCoin() + 880000);
            mainActivity.updateUserCoin();
            addUserPointToServer(880000, "Buy USD 10 : 880,000 coins");


        } else if (productId.equalsIgnoreCase(USD_100)) {


            user.setCoin(user.getCoin() + 10000000);
            mainActivity.updateUserCoin();
            addUserPointToServer(10000000, "Buy USD 100 : 10,000,000 coins");



        }
    }

    void showAds(final boolean isVisible) {

        // The change is posted to the UI thread, so callers on any thread can use this method.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        });

    }

    //Rewarded Videos Section
    @Override
    public void onRewardedVideoAdLoaded() {
        LogD.log("onRewardedVideoAdLoaded()");

        // A loaded ad switches the screen from the loading state to the watch button.
        updateRewardedVideoButton();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LogD.log("onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoStarted() {
        LogD.log("onRewardedVideoStarted()");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        LogD.log("onRewardedVideoAdClosed()");
        globalData.myGoogleAds.loadRewardedVideoAd();

        // After the ad closes, the loading state is shown again until the next ad reports that it
        // has loaded.
        buttonLoadingVideoAds.setVisibility(View.VISIBLE);
        buttonWatchViewAds.setVisibility(View.INVISIBLE);
        progressBarRewardedVideoAds.setVisibility(View.VISIBLE);

        //Request a new rewarded video ad
        myGoogleAds.loadRewardedVideoAd();
    }


    @Override
    public void onRewarded(RewardItem rewardItem) {
        LogD.log("onRewarded()");
        LogD.log("onRewarded Type   : " + rewardItem.getType());
        LogD.log("onRewarded Amount : " + rewardItem.getAmount());

        // The buttons are refreshed first, then exactly 100 coins are credited for each onRewarded
        // call. The reward item's amount is only logged.
        updateRewardedVideoButton();

        onRewardedVideoSucceeded();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        LogD.log("onRewardedVideoAdLeftApplication()");

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load is only logged, so the loading state stays visible and no new request is
        // made here.
        LogD.log("onRewardedVideoAdFailedToLoad() ErrorCode : " + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        LogD.log("onRewardedVideoCompleted()");
    }

}
