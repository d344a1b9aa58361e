/*
 * Hosts the app's main screen: a bottom navigation bar that swaps three list/shop fragments into
 * one container, a coin counter, a menu button and an ad banner. On creation it loads the
 * encrypted saved state from shared preferences into the GlobalData singleton. It then either
 * shows the tutorial, registers a new user with the server, or grants the daily login point and
 * refreshes the user from the server. Server calls are Volley POSTs whose bodies are
 * MyEncryption-encoded text. Their callbacks update the shared SaveData, refresh the coin label
 * and write SaveData back to preferences.
 */
package com.welralin.videopi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.appcoins.util;
import com.welralin.videopi.controller.BuyCoinFragment;
import com.welralin.videopi.controller.SideBarFragment;
import com.welralin.videopi.controller.share_video.VideoListFragment;
import com.welralin.videopi.controller.tutorial.TutorialExplanationFragment;
import com.welralin.videopi.controller.watch_video.WatchVideoListFragment;
import com.welralin.videopi.library.AndroidHttpUtils;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.MySharePreferences;
import com.welralin.videopi.library.MyUtils;
import com.welralin.videopi.library.ads.MyGoogleAds;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.model.SharedPreferencesKeys;
import com.welralin.videopi.object.SaveData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.http.AddCoin;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity
{
    /**
     * Self reference used inside the anonymous listeners and Runnables below, where "this" would
     * mean the inner object; it is set in init().
     */
    MainActivity mainActivity;
    GlobalData globalData;
    SaveData saveData;
    User user;
    Button buttonMenu;
    Gson gson = new Gson();
    private TextView textViewGold;

    /**
     * True only during the 2000 ms window after a first BACK press; see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Maps the three bottom-bar items to their fragment switches; returning true marks the tapped
     * item as selected, while the false at the end leaves an unknown item unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener()
    {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                {
                    gotoVideoListFragment();
                    return true;
                }
                case R.id.navigation_dashboard:
                {
                    gotoWatchVideoListFragment();
                    return true;
                }
                case R.id.navigation_notifications:
                    gotoBuyCoinFragment();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exactly one of these two acts on a given launch, since both test the same
        // wallet-installed check: without a wallet an install dialog is shown, with one the POA
        // flow is started.
        walletPopup();
        launchPOA();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init() needs the content view set first because it looks up views by id.
        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the coin label each time the screen returns, so coins changed while another
        // screen was in front are shown; textViewGold is already set because onCreate runs first.
        updateUserCoin();
        GlobalData.getInstance().myGoogleAds.setContext(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogD.log("On Pause()");
    }

    @Override
    public void onDestroy() {
        LogD.log("onDestroy() Called");
        // The ads counter is read after the ads object shuts down and copied into SaveData before
        // saveLocalData, so the count survives to the next launch.
        globalData.myGoogleAds.onDestroy();
        globalData.saveData.setAdsCounter(globalData.myGoogleAds.getCounter());
        saveLocalData();

        // GlobalData is torn down only after the save above has read globalData.saveData.
        globalData.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase flows return here; the result is handed to the IAP helper only when a helper
        // exists.
        if (globalData.iapAndroid != null)
        {
            if (globalData.iapAndroid.mHelper == null) return;

            // handleActivityResult returns true when the result belonged to the purchase flow, and
            // only then is the shop fragment (if shown) told to refresh its progress.
            if (globalData.iapAndroid.mHelper.handleActivityResult(requestCode, resultCode, data))
            {
                LogD.log("IAP Successfully done");
                if (globalData.buyCoinFragment != null) globalData.buyCoinFragment.updatePurchaseProgress();
            }
        }
    }

    public void saveLocalData()
    {
        // Inverse of initSharePreferences: SaveData goes to JSON, is encoded with MyEncryption and
        // stored under SAVE_DATA. commit() writes synchronously before returning.
        MySharePreferences.getInstance().getEditor().putString(SharedPreferencesKeys.SAVE_DATA, MyEncryption.encode(gson.toJson(globalData.saveData))).commit();
    }

    @Override
    public void onBackPressed()
    {
        // Exit needs two presses within two seconds. A press at t=0 shows the toast and sets the
        // flag, and a press at t=1.5 s exits. A press at t=2.5 s finds the flag already cleared by
        // the delayed Runnable and starts the cycle again.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {

                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    private void init()
    {
        // Keeps the display awake while this activity is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainActivity = this;
        globalData = GlobalData.getInstance();

        // This captures the SaveData that existed before loading; initSharePreferences replaces
        // globalData.saveData and reassigns this field, so it must run before any code that reads
        // saveData.
        saveData = globalData.saveData;

        globalData.mainActivity = this;

        globalData.androidHttpUtils = new AndroidHttpUtils(mainActivity);
        globalData.myGoogleAds = new MyGoogleAds();

        // Must come after the HTTP helper is created, since the branch below may start server
        // requests, and before the branch, which reads the loaded flags.
        initSharePreferences();

        // Startup path: a first run shows the tutorial, whose dismissal triggers registration. A
        // run with the tutorial read but no registration retries registration. A registered user
        // gets the daily-point check and a server refresh.
        if (globalData.saveData.isTutorialRead() == false) {
            displayTutorial(globalData.saveData.isTutorialRead());
        } else if (globalData.saveData.isRegistered() == false){
            registerUser();
        } else{
            checkDailyPoint();
            getUserDetail();
        }

        // The video list is shown first, but selecting the dashboard item below fires the
        // listener, so the watch-video list replaces it as the visible fragment.
        gotoVideoListFragment();

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        navView.setSelectedItemId(R.id.navigation_dashboard);

        // Ad setup is delayed 500 ms. It restores the saved ads counter before loading the banner
        // into the layout's AdView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                globalData.myGoogleAds.initCounter(saveData.getAdsCounter(), false);
                globalData.myGoogleAds.initAdMobId(mainActivity);

                AdView adView = findViewById(R.id.adView);
                globalData.myGoogleAds.displayAdMobBanner(adView);
            }
        }, 500);



        textViewGold = findViewById(R.id.textViewGold);
        // Shows the locally saved coin count at once; server responses later overwrite it through
        // updateUserCoin.
        textViewGold.setText(Integer.toString(globalData.saveData.getUser().getCoin()));

        initButtonCallback();
    }

    /**
     * Enables JavaScript and content access, makes the WebView visible and loads an inline HTML
     * page that embeds a video frame.
     */
    private void showWebView() {
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        webView.setVisibility(View.VISIBLE);
        webView.loadData("<html><body>Youtube video .. <br>" +
                        "<iframe width=\"100%\" height=\"315\" src=\"https://www.youtube.com/embed/g1ji8PArxF0\" frameborder=\"0\" allowfullscreen=\"\"></iframe>" +
                        "</body></html>",
                "text/html",
                "utf-8");
    }

    private void initButtonCallback()
    {
        buttonMenu = findViewById(R.id.buttonMenu);
        // Each tap builds a new SideBarFragment and shows it as a dialog under the tag
        // "SideBarFragment".
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SideBarFragment newFragment = SideBarFragment.newInstance();
                newFragment.show(getSupportFragmentManager(), "SideBarFragment");
            }
        });

    }

    /**
     * Shows the tutorial dialog; init only calls this when the tutorial has not been read, so
     * false is what gets passed.
     */
    private void displayTutorial(boolean isTutorialRead)
    {
        final TutorialExplanationFragment tutorialExplanationFragment = TutorialExplanationFragment.newInstance(1);
        tutorialExplanationFragment.setTutorialRead(isTutorialRead);
        tutorialExplanationFragment.setOnDismissListener(new TutorialExplanationFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Registration starts only once the tutorial is closed. The read flag is set in
                // memory here and reaches preferences on the next saveLocalData, from the
                // registration response or onDestroy.
                registerUser();

                globalData.saveData.setTutorialRead(true);
            }
        });

        tutorialExplanationFragment.show(getSupportFragmentManager(), "TutorialExplanationFragment");
    }

    public void updateUserCoin()
    {

            // Posts to the UI thread so server callbacks and other callers can use it; any
            // exception, such as a null label or user, is logged and not thrown.
            mainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        LogD.log("User Coin : " + globalData.saveData.getUser().getCoin());
                        textViewGold.setText(Integer.toString(globalData.saveData.getUser().getCoin()));
                    } catch(Exception e)
                    {
                        LogD.log("Error : " + e.getMessage());
                    }
                }
            });

    }

    private void initSharePreferences()
    {
        // Preferences must be initialised with a context before getSharedPreferences is used on
        // the next line.
        MySharePreferences.getInstance().init(mainActivity);

        String data = MyEncryption.decode(MySharePreferences.getInstance().getSharedPreferences().getString(SharedPreferencesKeys.SAVE_DATA, ""));
        // A decoded empty string, which includes the empty default when nothing has been stored,
        // starts from a fresh SaveData; otherwise the JSON is parsed back into the saved state.
        if (data.isEmpty()) {
            globalData.saveData = new SaveData();
        } else {
            globalData.saveData = gson.fromJson(data, SaveData.class);
        }

        // Keeps the saveData and user fields pointing at the same objects as GlobalData, so later
        // changes through either reference are persisted by saveLocalData.
        saveData = globalData.saveData;
        user = saveData.getUser();

    }

    /**
     * Each switch builds a new fragment and replaces whatever occupies R.id.mainFragment; the
     * other two goto methods do the same with their own fragment.
     */
    public void gotoVideoListFragment()
    {
        VideoListFragment videoListFragment = VideoListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.mainFragment, videoListFragment)
                .commit();
    }

    public void gotoWatchVideoListFragment()
    {
        WatchVideoListFragment watchVideoListFragment = WatchVideoListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.mainFragment, watchVideoListFragment)
                .commit();
    }

    public void gotoBuyCoinFragment()
    {
        BuyCoinFragment buyCoinFragment = BuyCoinFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.mainFragment, buyCoinFragment)
                .commit();
    }


    /**
     * Creates the local user before contacting the server, so the coin label and daily points work
     * even if the request fails. Returns at once once the registered flag is set, so repeated
     * calls from init and the tutorial dismissal send at most one request after success.
     */
    private void registerUser(){
        if (globalData.saveData.isRegistered()) return;

        String url = globalData.serverUrl + "/watch4watch/register-user";
        final User user = new User();
        user.setBanned(false);
        // New users start with 30 coins locally until the server's user detail replaces the count.
        user.setCoin(30);
        user.setFullVersion(false);
        // The id is 10 random characters followed by the current epoch milliseconds, which makes a
        // collision between two devices unlikely.
        user.setUserId(MyUtils.generateRandomString(10) + new Date().getTime());
        user.setCreatedAt(0);

        // The new user is stored in SaveData and mirrored in the user field, which
        // addUserPointToServer reads for its user id.
        globalData.saveData.setUser(user);
        this.user = saveData.getUser();

        StringRequest stringRequest;

        try {
            final String requestBody = MyEncryption.encode(gson.toJson(user));

            System.out.println("requestBody="+requestBody);

            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Runs on any HTTP success, before the reply is checked, so the
                                // day-one point is requested even when the server reports a failed
                                // registration.
                                checkDailyPoint();
                                LogD.log("VOLLEY : Successful responce : ");
                                LogD.log(response);

                                updateUserCoin();

                                // The server answers "1" for success; any other number leaves the
                                // flag false so the next launch retries. A non-numeric reply
                                // throws inside the try, so neither the flag nor the save below
                                // happens.
                                if (Integer.parseInt(response) == 1)
                                {
                                    // the user registered
                                    globalData.saveData.setRegistered(true);

                                } else {
                                    // error, the user failed to register in the server
                                    globalData.saveData.setRegistered(false);
                                }
                                // Persists the new user and registration flag.
                                saveLocalData();
                            } catch(Exception e)
                            {
                                LogD.log("Error : " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is only logged; the registered flag stays false, so init
                    // retries registration on the next launch.
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                }
            })
            {
                @Override
                public String getBodyContentType() {
                    // The encoded body is sent as plain text in UTF-8; the same override pair
                    // appears in the other two requests.
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the server's copy of the current user by posting the encoded user id.
     */
    private void getUserDetail()
    {
        String url = globalData.serverUrl + "/watch4watch/get-user-detail";

        final String userId = globalData.saveData.getUser().getUserId();
        StringRequest stringRequest;

        try {
            final String requestBody = MyEncryption.encode(userId);

            System.out.println("requestBody="+requestBody);

            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                LogD.log("getUserDetail() VOLLEY : Successful responce : ");
                                LogD.log(response);

                                // An empty reply leaves local data untouched. Otherwise the JSON
                                // user's createdAt, fullVersion, banned and coin values are copied
                                // into the stored user, keeping the local user id.
                                if (response.isEmpty()==false)
                                {
                                    User user = gson.fromJson(response, User.class);
                                    globalData.saveData.getUser().setCreatedAt(user.getCreatedAt());
                                    globalData.saveData.getUser().setFullVersion(user.isFullVersion());
                                    globalData.saveData.getUser().setBanned(user.isBanned());
                                    globalData.saveData.getUser().setCoin(user.getCoin());

                                    // The label is refreshed here, but SaveData is not saved;
                                    // these values reach preferences on the next saveLocalData.
                                    updateUserCoin();


                                }
                            } catch(Exception e)
                            {
                                LogD.log("Error : " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                }
            })
            {
                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Tracks a login streak in day1 through day3 and requests coins from the server. A first day
     * or broken streak gives 1 point and restarts at day1. Day 2 gives 1 point. A third
     * consecutive day gives 200 coins and clears all three days so the cycle restarts. Streak days
     * are recorded before the server replies.
     */
    private void checkDailyPoint()
    {
        Calendar calendar = Calendar.getInstance();

        // Leaves at once if a point was already taken on today's calendar date; a stored 0 falls
        // in 1970, so a first run always continues.
        if (isDailyPointTaken(calendar.getTimeInMillis(), saveData.getDailyPointTakenDate())==true)
        {
            LogD.log("Daily Point alrady taken");
            return;
        }

        // Today is recorded before any grant, so a second call on the same day, such as from the
        // registration callback, returns early above.
        saveData.setDailyPointTakenDate(calendar.getTimeInMillis());

        // No streak yet: today becomes day1 and one point is requested.
        if (saveData.getDay1() <=0)
        {
            calendar = Calendar.getInstance();
            saveData.setDailyPointTakenDate(calendar.getTimeInMillis());
            saveData.setDay1(calendar.getTimeInMillis());
            addUserPointToServer(1, "Day 1 login received one point.");
            return;
        }

        if (isDailyPointTaken(calendar.getTimeInMillis(), saveData.getDailyPointTakenDate())==false)
        {
            saveData.setDailyPointTakenDate(calendar.getTimeInMillis());
        }

        if (saveData.getDay2() <=0)
        {
            calendar = Calendar.getInstance();

            // Day1 yesterday continues the streak into day2. For example, day1 on the 4th and a
            // login on the 5th gives day2 = the 5th. A gap restarts day1 at today and still grants
            // one point.
            if (isContinueDate(saveData.getDay1(), calendar.getTimeInMillis())==true)
            {
                saveData.setDailyPointTakenDate(calendar.getTimeInMillis());
                saveData.setDay2(calendar.getTimeInMillis());
                addUserPointToServer(1, "Day 2 login received one point.");
            } else
            {
                saveData.setDailyPointTakenDate(calendar.getTimeInMillis());
                saveData.setDay1(calendar.getTimeInMillis());
                saveData.setDay2(0);
                addUserPointToServer(1, "Day 1 login received one point.");
            }

            return;
        }

        if (saveData.getDay3() <=0)
        {
            calendar = Calendar.getInstance();

            // Day2 yesterday completes the streak. The days are zeroed, so the next day's call
            // starts over at day1. This method only ever writes 0 to day3.
            if (isContinueDate(saveData.getDay2(), calendar.getTimeInMillis())==true)
            {
                saveData.setDay1(0);
                saveData.setDay2(0);
                saveData.setDay3(0);
                addUserPointToServer(200, "Day 3 login received 20 points.");
            } else
            {
                saveData.setDay1(calendar.getTimeInMillis());
                saveData.setDay2(0);
                saveData.setDay3(0);
                addUserPointToServer(1, "Day 1 login received one point.");
            }

            return;
        }
    }

    /**
     * Compares calendar year, month and day in the device's default time zone rather than a
     * 24-hour span. For example, 23:59 on the 5th and 00:01 on the 6th count as different days.
     */
    boolean isDailyPointTaken(final long todayMilliSec, final long dailyPointTakenMilliSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMilliSec);
        Calendar dailyPointTakenCalendar = Calendar.getInstance();
        dailyPointTakenCalendar.setTimeInMillis(dailyPointTakenMilliSec);

        if (calendar.get(Calendar.YEAR) != dailyPointTakenCalendar.get(Calendar.YEAR)) return false;
        if (calendar.get(Calendar.MONTH) != dailyPointTakenCalendar.get(Calendar.MONTH)) return false;
        if (calendar.get(Calendar.DATE) != dailyPointTakenCalendar.get(Calendar.DATE)) return false;

        return true;
    }

    /**
     * True when the second date is exactly the calendar day after the first. The second date is
     * moved back one day and compared field by field.
     */
    boolean isContinueDate(final long day1DateInMilli, final long day2DateInMilli) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(day1DateInMilli);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(day2DateInMilli);
        // Calendar.add rolls across month and year ends, so 1 March compares against the last day
        // of February and 1 January against 31 December.
        calendar2.add(Calendar.DATE, -1);

        if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) return false;
        if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) return false;
        if (calendar1.get(Calendar.DATE) != calendar2.get(Calendar.DATE)) return false;

        return true;
    }

    /**
     * Requests a coin grant for the current user. The local coin count only changes after the
     * server accepts.
     */
    private void addUserPointToServer(final int coin, final String remark)
    {
        // The transaction id is the user id, "_" and the current milliseconds.
        final String transactionId = user.getUserId() + "_" + System.currentTimeMillis();
        AddCoin addCoin = new AddCoin();
        addCoin.setUserId(user.getUserId());

        addCoin.setCoins(coin);
        addCoin.setTransactionId(transactionId);
        addCoin.setRemark(remark);

        String url =globalData.serverUrl + "/watch4watch/add-coin";
        StringRequest stringRequest;

        try {
            final String requestBody = MyEncryption.encode(gson.toJson(addCoin));
            LogD.log("requestBody="+requestBody);
            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            LogD.log("VOLLEY : Successful responce");
                            LogD.log(response);
                            try {
                                // A reply of "1" adds the coins locally and confirms with a toast;
                                // any other number shows a rejection toast. A non-numeric reply
                                // throws, so the label refresh and save below are skipped.
                                if (Integer.parseInt(response) == 1)
                                {
                                    user.setCoin(user.getCoin()+coin);
                                    displayToastMessage("Successful, received " + coin + " Points");
                                }
                                else
                                {
                                    displayToastMessage("Failure, the server rejected.");
                                }

                                // Refreshes the label and persists SaveData, including the streak
                                // dates set by checkDailyPoint.
                                mainActivity.updateUserCoin();
                                mainActivity.saveLocalData();

                            } catch(Exception e)
                            {
                                LogD.log("Error : " + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    LogD.log("Volley , Error Message");
                    LogD.log(error.toString());
                    // On a network failure the streak dates are kept in memory, but no coins are
                    // added.
                    displayToastMessage("Failure, the connection error");
                }
            })
            {
                @Override
                public String getBodyContentType() {
                    return "text/plain";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Long toast on this activity; the callbacks use it to report grant results.
     */
    void displayToastMessage(String message)
    {
        Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the POA flow through the wallet helper, passing the application and this activity,
     * only when a wallet is installed.
     */
    public void launchPOA()
    {
        if (util.hasWalletInstalled(this))
        {
            util.startPOA(this.getApplication(), this);
        }
    }

    /**
     * Asks the user to install the wallet when it is missing; purchases need it.
     */
    public void walletPopup() {
        if (!util.hasWalletInstalled(this)) {
            util.showWalletInstallDialog(this, "To pay for in-app items, you need to install the AppCoins BDS Wallet.");
        }
    }

}
