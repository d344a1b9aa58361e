/*
 * Record linking a user to a watched video, with total watch time, total earnings and a creation
 * time. String getters replace null with an empty string and keep it. The int and long fields
 * start at zero and come back unchanged, so a record that was never filled in reads as zero time
 * and zero earnings.
 */
package com.welralin.videopi.object.database;

public class UserWatchedVideo {

    private String transactionID;
    public String getTransactionID() {
        // Example: a new record has transactionID null; the first call stores and returns an empty
        // string, and after setTransactionID(null) the next call does the same.
        if(transactionID ==null){
            transactionID ="";
        }
        return transactionID;
    }
    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    private String userId;
    public String getUserId() {
        if(userId==null){
            userId="";
        }
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String videoYoutubeId;
    public String getVideoYoutubeId() {
        if(videoYoutubeId==null){
            videoYoutubeId="";
        }
        return videoYoutubeId;
    }
    public void setVideoYoutubeId(String videoYoutubeId) {
        this.videoYoutubeId = videoYoutubeId;
    }

    private String videoBelowTo;
    public String getVideoBelowTo() {
        if(videoBelowTo==null){
            videoBelowTo="";
        }
        return videoBelowTo;
    }
    public void setVideoBelowTo(String videoBelowTo) {
        this.videoBelowTo = videoBelowTo;
    }


    /**
     * Stored without any range check, so negative values pass through unchanged.
     */
    private int totalWatchTime;
    public int getTotalWatchTime() {
        return totalWatchTime;
    }
    public void setTotalWatchTime(int totalWatchTime) {
        this.totalWatchTime = totalWatchTime;
    }


    private int totalEarn;
    public int getTotalEarn() {
        return totalEarn;
    }
    public void setTotalEarn(int totalEarn) {
        this.totalEarn = totalEarn;
    }

    /**
     * Zero when never set; the code does not fix its unit.
     */
    private long createdAt;
    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
