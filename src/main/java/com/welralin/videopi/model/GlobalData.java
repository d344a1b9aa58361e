/*
 * Holds one eagerly created, process-wide instance that shares the main activity, the coin-buying
 * fragment, the current screen, saved data, the current video and helper objects. Callers reach it
 * through getInstance and read or assign its public fields directly, with no synchronization.
 */
package com.welralin.videopi.model;

import com.welralin.videopi.MainActivity;
import com.welralin.videopi.controller.BuyCoinFragment;
import com.welralin.videopi.library.AndroidHttpUtils;
import com.welralin.videopi.library.ads.MyGoogleAds;
import com.welralin.videopi.library.googleIap.IapAndroid;
import com.welralin.videopi.object.SaveData;
import com.welralin.videopi.object.database.Video;

public class GlobalData {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static GlobalData ourInstance = new GlobalData();

    public MainActivity mainActivity=null;
    public BuyCoinFragment buyCoinFragment=null;
    /**
     * Starts at LOGIN until a caller assigns another screen.
     */
    public ScreenName screenName=ScreenName.LOGIN;
    public SaveData saveData=null;
    public Video currentVideo;
    public AndroidHttpUtils androidHttpUtils=null;
    public String serverUrl="http://leaderboard.example";
    public MyGoogleAds myGoogleAds=null;
    public IapAndroid iapAndroid=null;

    public static GlobalData getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the static field holds the only instance.
     */
    private GlobalData() {
        serverUrl="http://leaderboard.example";
    }

    public void onDestroy() {
    }
}
