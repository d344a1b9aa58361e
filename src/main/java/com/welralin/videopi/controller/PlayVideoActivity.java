/*
 * Plays a YouTube video and runs a one-second countdown that rewards the user with coins for
 * watching it. init takes the user and the chosen video from the shared GlobalData singleton,
 * starts the player, and starts a Timer whose ticks run onTimerCallBack on the UI thread. While
 * the player is playing, each tick lowers the counter. At 30 seconds left the next video is
 * prefetched. At zero the watch is reported to the server and the next video is loaded. The
 * isPreparingNextVideo flag stops counting while a request is pending, and every Volley response
 * clears it. Request bodies are built with MyEncryption.encode.
 */
package com.welralin.videopi.controller;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.welralin.videopi.R;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.ads.MyGoogleAds;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.UserWatchedVideo;
import com.welralin.videopi.object.database.Video;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnInitializedListener so that init can pass the activity itself to
 * YouTubePlayerView.initialize and get the player back in the callbacks below.
 */
public class PlayVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    AdView adView;
    GlobalData globalData;

    PlayVideoActivity playVideoActivity;
    User user;
    YouTubePlayer youTubePlayer;
    /**
     * Seconds in one paid view. The default of 60 is replaced in init by the video's minutes times
     * 60, and again by each next-video response.
     */
    private int counterStartValue = 60;
    /**
     * Cancelled and set to null in onDestroy, so no tick outlives the activity.
     */
    private Timer timer = new Timer();
    private int counter = counterStartValue;
    /**
     * Coins earned in this screen session, shown in textViewTotalCoinEarned. It grows only when
     * the server returns a non-empty body.
     */
    private int totalEarnedCoin = 0;
    private TextView textViewTimerCounter;
    private TextView textViewTotalCoinEarned;
    private TextView textViewGold;
    private Button buttonPause;
    private Button buttonStart;
    /**
     * Reused for every transaction id; it is emptied before each use.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private Gson gson = new Gson();
    private Video currentVideo;
    /**
     * While true, onTimerCallBack stops counting down. This keeps a second reward or video switch
     * from starting before the pending request answers.
     */
    private boolean isPreparingNextVideo;
    /**
     * Starts equal to currentVideo, so if no prefetch succeeds before the counter reaches zero,
     * the same video is loaded again.
     */
    private Video nextVideo;
    private MyGoogleAds myGoogleAds;
    /**
     * Duration in milliseconds, read from the player on every tick. A negative value is treated as
     * video not available.
     */
    private int videoLength = 0;
    /**
     * Ticks spent not playing since the last reset. Playing ticks do not reset it, so stops across
     * one view add up.
     */
    private int totalStopCounter = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_play_video);
        init();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        LogD.log("onInitializationSuccess(), wasRestored=" + wasRestored);
        // youTubePlayer stays null until this point, so the timer and the buttons skip player work
        // before the player is ready.
        player.loadVideo(currentVideo.getYoutubeVideoId());
        youTubePlayer = player;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        LogD.log("onInitializationFailure()");
        showYoutubePlayerError();
    }

    /**
     * The timer keeps ticking in the background, but onTimerCallBack returns before counting while
     * this is true, so no time is credited off screen.
     */
    private boolean isPaused;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        LogD.log("On Pause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without cancelling, the timer thread would keep posting ticks that touch the views of a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * The order matters: user and currentVideo must be read from GlobalData before the counter is
     * derived and before the labels show the user's coins.
     */
    public void init() {

        globalData = GlobalData.getInstance();
        playVideoActivity = this;
        user = globalData.saveData.getUser();
        currentVideo = globalData.currentVideo;
        nextVideo=currentVideo;
        myGoogleAds=globalData.myGoogleAds;
        // For example, a video with 3 minutes per view gives counterStartValue = 180 seconds.
        counterStartValue = currentVideo.getTotalTimePerView() * 60; //Convert minutes to seconds
        counter = counterStartValue;
        // A failure here is only logged. The activity keeps running with youTubePlayer null, and
        // pressing Start then shows the error toast.
        try {
            YouTubePlayerView youTubeView = findViewById(R.id.youtube_view);

            youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

        } catch (Exception ex) {
            LogD.log("Error : " + ex.getMessage());

        }
        textViewTimerCounter = findViewById(R.id.textViewTimerCounter);
        textViewTotalCoinEarned = findViewById(R.id.textViewTotalCoinEarned);
        textViewGold = findViewById(R.id.textViewGold);

        textViewTimerCounter.setText(Integer.toString(counter));
        textViewGold.setText(Integer.toString(user.getCoin()));

        // Fixed-rate schedule: the first tick comes after 1000 ms and then one every 1000 ms. So
        // counter values are seconds of wall time while playing.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // On the main thread, like the network responses that change the same fields
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimerCallBack();
                    }
                });
            }

        }, 1000, 1000);

        //Keep screen always on
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 10000);

        initButtonCallBack();
    }

    /**
     * Start and Pause share one spot, and only one of them is visible at a time. updateLabel also
     * sets their visibility again on every tick from the player's real state.
     */
    private void initButtonCallBack() {

        Button buttonBack = findViewById(R.id.buttonBack);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
                // Finishing leads to onDestroy, which stops the timer.
                playVideoActivity.finish();
            }
        });

        buttonStart = findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youTubePlayer != null) {
                    youTubePlayer.play();
                } else {
                    // The buttons are still swapped even when there is no player. The next
                    // updateLabel call shows the real state again.
                    showYoutubePlayerError();
                }
                buttonStart.setVisibility(View.INVISIBLE);
                buttonPause.setVisibility(View.VISIBLE);


            }
        });

        buttonPause = findViewById(R.id.buttonPause);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
                buttonStart.setVisibility(View.VISIBLE);
                buttonPause.setVisibility(View.INVISIBLE);

            }
        });
    }
    /**
     * Counts ticks in a row where the player reports a negative duration. It is reset as soon as a
     * valid duration is read.
     */
    private int videoNotAvailableCounter=0;
    /**
     * Runs once a second on the main thread. It spots videos that are not available, counts down
     * paid time while playing, rewards finished views, and at the end refreshes the labels.
     */
    private void onTimerCallBack() {
        LogD.log("Timer callback");

        if (youTubePlayer != null) {

            try {
                videoLength = youTubePlayer.getDurationMillis();
                LogD.log("Video Time : " + youTubePlayer.getDurationMillis());
                // After more than 10 such ticks in a row (about 11 seconds), another video is
                // requested. The early return means no time is counted for a video that is not
                // available.
                if (videoLength < 0) {

                    videoNotAvailableCounter++;
                    if (videoNotAvailableCounter > 10) {
                        if (!isPreparingNextVideo) {
                            isPreparingNextVideo = true;
                            getNextVideoToPlay();
                        }
                    }
                   return;
                }else{
                    videoNotAvailableCounter=0;
                }

            } catch (Exception ex) {
                // Any player exception is only logged, and the tick goes on to the checks below.
                LogD.log("onTimerCallBack() Error : " + ex.getMessage());
            }
        }

        if (isPaused) return;
        if (youTubePlayer == null) return;
        if (isPreparingNextVideo) return;

        // Example: with 180 seconds, the prefetch fires after 150 seconds of playback and the
        // reward after 180.
        if (youTubePlayer.isPlaying()) {
            counter--;

            // The counter moves down by one at a time, so this equality is hit once per countdown.
            if (counter == 30) {
                getNextVideoCode();
            }
            // updateServerEarnedTenCoins reads currentVideo before the swap below, so the reward
            // is computed for the video just watched.
            if (counter <= 0) {

                isPreparingNextVideo=true;
                updateServerEarnedTenCoins();

                if(nextVideo!=null){
                    currentVideo = nextVideo;
                }
                // Uses counterStartValue, which the prefetch response may already have set to the
                // next video's length.
                counter = counterStartValue;
                youTubePlayer.loadVideo(currentVideo.getYoutubeVideoId());
            }
        }else{
            // If the player stays stopped for 11 ticks and the known duration is under 60 seconds,
            // the short video is treated as finished. It is rewarded and a new video is fetched.
            // Otherwise only the count is reset.
            totalStopCounter++;
            if(totalStopCounter>10){
                totalStopCounter=0;
                if(videoLength>0&&videoLength<60000){

                    isPreparingNextVideo=true;
                    updateServerEarnedTenCoins();
                    getNextVideoToPlay();
                }else{
                    totalStopCounter=0;
                }
            }


        }

        // Skipped on the early returns above, so the labels are refreshed only when the player
        // exists, the activity is in front, and no request is pending.
        updateLabel();
    }

    /**
     * Reports one finished view. The earned amount is minutes per view times 10; for example, 3
     * minutes gives 30 coins. The transaction id is userId, an underscore and the current
     * millisecond time.
     */
    private void updateServerEarnedTenCoins() {


        stringBuilder.setLength(0);
        stringBuilder.append(user.getUserId());
        stringBuilder.append("_");
        stringBuilder.append(System.currentTimeMillis());
        String strUniqueId = stringBuilder.toString();
        UserWatchedVideo userWatchedVideo = new UserWatchedVideo();
        userWatchedVideo.setCreatedAt(System.currentTimeMillis());
        userWatchedVideo.setTotalEarn(currentVideo.getTotalTimePerView() * 10);
        userWatchedVideo.setTotalWatchTime(currentVideo.getTotalTimePerView());
        userWatchedVideo.setTransactionID(strUniqueId);
        userWatchedVideo.setUserId(user.getUserId());
        userWatchedVideo.setVideoBelowTo(currentVideo.getUserId());
        userWatchedVideo.setVideoYoutubeId(currentVideo.getYoutubeVideoId());


        String url = globalData.serverUrl + "/watch4watch/earned-ten-coins";


        // Computed now and captured as final, because currentVideo is swapped before the response
        // arrives.
        final int updateTotalCoinEarn= currentVideo.getTotalTimePerView() * 10;
        System.out.println("updateTotalCoinEarn="+updateTotalCoinEarn);

        try {
            final String requestBody = MyEncryption.encode(gson.toJson(userWatchedVideo));
            System.out.println("requestBody=" + requestBody);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing, so the countdown starts again even when the
                            // body is empty or cannot be parsed.
                            isPreparingNextVideo = false;
                            try {
                                LogD.log("updateServerEarnedTenCoins() VOLLEY : Successful responce : ");

                                LogD.log(response);
                                if (response.isEmpty()) return;
                                // The session total is raised by the amount computed at send time.
                                // The balance is taken from the server's User rather than added up
                                // on the device.
                                totalEarnedCoin+= updateTotalCoinEarn;
                                User updatedUser = gson.fromJson(response, User.class);
                                user.setCoin(updatedUser.getCoin());
                                //Set Button for Start and Pause //
                                updateLabel();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogD.log("updateServerEarnedTenCoins() Error : " + ex.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            isPreparingNextVideo = false;
                            LogD.log("Volley , Error Message");
                            LogD.log(error.toString());

                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // The encoded string is sent as UTF-8 bytes under the text/plain type
                        // declared below.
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

            // 5000 ms timeout, one retry and a backoff multiplier of 1.0, so a slow server gets at
            // most two attempts.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            // Asynchronous: this method returns at once, and the listeners run later on the main
            // thread.
            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Prefetches the next video while the current one still has 30 seconds left. It only stores
     * nextVideo and its length; the switch happens when the counter reaches zero.
     */
    private void getNextVideoCode() {


        String url = globalData.serverUrl + "/watch4watch/get-next-video-code";


        try {
            final String requestBody = MyEncryption.encode(user.getUserId());
            System.out.println("requestBody=" + requestBody);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            isPreparingNextVideo = false;
                            try {
                                LogD.log("VOLLEY : Successful responce : ");

                                LogD.log(response);
                                if (response.isEmpty()) return;

                                nextVideo = gson.fromJson(response, Video.class);
                                // The running countdown is not affected, because counter is only
                                // reset from this value at zero.
                                counterStartValue = nextVideo.getTotalTimePerView() * 60;

                            } catch (Exception ex) {
                                LogD.log("Error : " + ex.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            isPreparingNextVideo = false;
                            LogD.log("Volley , Error Message");
                            LogD.log(error.toString());

                        }
                    }
            ) {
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

            // No retry policy is set here, so the queue's default policy applies.
            globalData.androidHttpUtils.queue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Refreshes the counter, session total and balance, and shows Start or Pause to match whether
     * the player is playing. runOnUiThread runs the block at once when called from the main
     * thread.
     */
    public void updateLabel() {
        playVideoActivity.runOnUiThread(new Runnable() {
            public void run() {
                textViewTimerCounter.setText(Integer.toString(counter));
                textViewTotalCoinEarned.setText(Integer.toString(totalEarnedCoin));
                textViewGold.setText(Integer.toString(user.getCoin()));

                // Reads the real player state, so buttons swapped by a tap are corrected on the
                // next refresh.
                if (youTubePlayer.isPlaying()) {
                    buttonStart.setVisibility(View.INVISIBLE);
                    buttonPause.setVisibility(View.VISIBLE);
                } else {
                    buttonStart.setVisibility(View.VISIBLE);
                    buttonPause.setVisibility(View.INVISIBLE);

                }
            }

        });
    }

    public void showYoutubePlayerError() {
        // Shown when the player failed to start and when Start is pressed before any player
        // exists.
        Toast.makeText(playVideoActivity, "Can not play the youtube video, \nplease install or update your Youtube App", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the same endpoint as getNextVideoCode but switches at once: it replaces currentVideo,
     * resets the counter to the new length and loads the video.
     */
    private void getNextVideoToPlay() {


        String url = globalData.serverUrl + "/watch4watch/get-next-video-code";


        try {
            final String requestBody = MyEncryption.encode(user.getUserId());
            System.out.println("requestBody=" + requestBody);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            isPreparingNextVideo = false;
                            try {
                                LogD.log("VOLLEY : Successful responce : ");

                                LogD.log(response);
                                if (response.isEmpty()) return;
                                // The name logged is that of the video held before this response
                                // is parsed.
                                LogD.log("Next Video Name : " + nextVideo.getVideoName());

                                nextVideo = gson.fromJson(response, Video.class);
                                counterStartValue = nextVideo.getTotalTimePerView() * 60;
                                currentVideo = nextVideo;
                                counter = counterStartValue;

                                isPreparingNextVideo = false;
                                youTubePlayer.loadVideo(currentVideo.getYoutubeVideoId());
                            } catch (Exception ex) {
                                LogD.log("Error : " + ex.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Clearing the flag lets the timer try again. In the
                            // video-not-available path the count stays above 10, so the next tick
                            // sends a new request.
                            isPreparingNextVideo = false;
                            LogD.log("Volley , Error Message");
                            LogD.log(error.toString());

                        }
                    }
            ) {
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
