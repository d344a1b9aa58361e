/*
 * Prepares the app's surroundings in two ways. post sends encoded JSON to the same server
 * endpoints the app calls, to register users, add videos and read coins. saveLocal and savedLocal
 * write and read SaveData in the shared preferences MainActivity uses, encoded the same way, so a
 * test can start the app as a returning user and then inspect what it saved. The server must be
 * running before any post.
 */
package com.welralin.videopi;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.welralin.videopi.library.MyEncryption;
import com.welralin.videopi.library.YoutubeParser;
import com.welralin.videopi.model.GlobalData;
import com.welralin.videopi.model.SharedPreferencesKeys;
import com.welralin.videopi.object.SaveData;
import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

/**
 * What the tests set up around the app: users and videos already on the server, the saved data
 * of an earlier start.
 */
public class Host {
    static final Gson gson = new Gson();

    /** Posts to the server as the app does and returns its answer. */
    static String post(String endpoint, String body) throws Exception {
        // The URL comes from GlobalData, so posts reach the same host the app talks to; the
        // endpoint is appended after /watch4watch/.
        HttpURLConnection connection = (HttpURLConnection) new URL(GlobalData.getInstance().serverUrl + "/watch4watch/" + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The server expects the body encoded with MyEncryption, sent as UTF-8 bytes.
            out.write(MyEncryption.encode(body).getBytes("utf-8"));
        }
        // The \A delimiter makes next() return the whole stream as one token. An empty answer has
        // no token and gives an empty string.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "utf-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Returns the same User that was registered, so a test can save it locally as the returning
     * user.
     */
    static User userOnServer(String userId, int coin) throws Exception {
        User user = new User();
        user.setUserId(userId);
        user.setCoin(coin);
        post("register-user", gson.toJson(user));
        return user;
    }

    static Video videoOnServer(String userId, String youtubeVideoId, String name, String length, long viewLimit) throws Exception {
        Video video = new Video();
        video.setUserId(userId);
        video.setYoutubeVideoId(youtubeVideoId);
        video.setVideoName(name);
        video.setVideoLength(length);
        video.setSharing(true);
        video.setViewLimit(viewLimit);
        video.setTotalTimePerView(1);
        // Built from YoutubeParser.baseUrl and the video id; for example, id abc gives baseUrl +
        // "/img/video_abc.png".
        video.setVideoImageURL(YoutubeParser.baseUrl + "/img/video_" + youtubeVideoId + ".png");
        post("add-video", gson.toJson(video));
        return video;
    }

    static int coinOnServer(String userId) throws Exception {
        // The body sent is just the id, not a JSON object; the answer is the user's JSON.
        return gson.fromJson(post("get-user-detail", userId), User.class).getCoin();
    }

    /** The saved data of a registered user whose daily reward was taken today. */
    static SaveData returningUser(User user) {
        // Tutorial read and registered skip the first-start flow, and a taken date of now keeps
        // the daily reward from being due.
        SaveData saveData = new SaveData();
        saveData.setTutorialRead(true);
        saveData.setRegistered(true);
        saveData.setUser(user);
        saveData.setDailyPointTakenDate(Calendar.getInstance().getTimeInMillis());
        return saveData;
    }

    /**
     * commit writes synchronously, so the data is in place before the activity launches.
     */
    static void saveLocal(SaveData saveData) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString(SharedPreferencesKeys.SAVE_DATA, MyEncryption.encode(gson.toJson(saveData))).commit();
    }

    static SaveData savedLocal() {
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString(SharedPreferencesKeys.SAVE_DATA, "");
        // Reverses saveLocal: decode first, then parse.
        return gson.fromJson(MyEncryption.decode(saved), SaveData.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppCompatActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Keeps the time of day and moves back by whole calendar days; daysAgo(0) is now.
     */
    static long daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTimeInMillis();
    }
}
