/*
 * A plain bean mapped by Gson: each field becomes a JSON property of the same name, and each
 * getter and setter pair simply stores the field. Properties missing from the JSON leave fields at
 * false, 0 or null, and the lazy getters for user and videos fill in those two nulls. day1, day2
 * and day3 hold millisecond timestamps of the daily reward streak, and the tests treat 0 as a day
 * not yet reached.
 */
package com.welralin.videopi.object;

import com.welralin.videopi.object.database.User;
import com.welralin.videopi.object.database.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the app keeps between starts; MainActivity saves it as encrypted JSON under
 * "SaveData". getUser and getVideos create the object on first read, so they never return null.
 */
public class SaveData {

    private User user;
    public User getUser() {
        if(user==null){
            user=new User();
        }
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }

    private boolean tutorialRead;
    public boolean isTutorialRead() {
        return tutorialRead;
    }
    public void setTutorialRead(boolean tutorialRead) {
        this.tutorialRead = tutorialRead;
    }

    private boolean registered;
    public boolean isRegistered() {
        return registered;
    }
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Holds MyGoogleAds' counter between starts; the next start resumes counting from it.
     */
    private int adsCounter;
    public int getAdsCounter() {
        return adsCounter;
    }
    public void setAdsCounter(int adsCounter) {
        this.adsCounter = adsCounter;
    }

    /**
     * Millisecond timestamp of the last daily reward. The tests set it to now to mean it was taken
     * today, and to a day back to make the reward due.
     */
    private long dailyPointTakenDate;
    public long getDailyPointTakenDate() {
        return dailyPointTakenDate;
    }
    public void setDailyPointTakenDate(long dailyPointTakenDate) {
        this.dailyPointTakenDate = dailyPointTakenDate;
    }

    /**
     * In the tests, day1 a day ago with day2 at 0 leads to day two. Day1 and day2 on consecutive
     * days lead to the 200-point third day, which clears both.
     */
    private long day1;
    public long getDay1() {
        return day1;
    }
    public void setDay1(long day1) {
        this.day1 = day1;
    }

    private long day2;
    public long getDay2() {
        return day2;
    }
    public void setDay2(long day2) {
        this.day2 = day2;
    }

    private long day3;
    public long getDay3() {
        return day3;
    }
    public void setDay3(long day3) {
        this.day3 = day3;
    }

    /**
     * The returned list is the stored one, so adding to it changes what is saved.
     */
    private List<Video> videos;
    public List<Video> getVideos() {
        if(videos==null){
            videos=new ArrayList<>();
        }
        return videos;
    }
}
