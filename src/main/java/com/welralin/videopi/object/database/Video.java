/*
 * Holds one video entry: owner and channel identifiers, YouTube ids, display text, image links, a
 * view limit with its running counter, the time per view, a sharing flag and a creation time.
 * Every String getter turns null into an empty string and stores it, so after one read the field
 * stays non-null until a setter stores null again. Numeric and boolean fields start at zero or
 * false and are returned as stored.
 */
package com.welralin.videopi.object.database;

public class Video {

    private String userId;
    public String getUserId() {
        // Example: a new Video has userId null; the first getUserId call stores and returns an
        // empty string, and a later setUserId(null) makes the next call do the same.
        if(userId==null){
            userId="";
        }
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String youtubeChannelId;
    public String getYoutubeChannelId() {
        if(youtubeChannelId==null){
            youtubeChannelId="";
        }
        return youtubeChannelId;
    }
    public void setYoutubeChannelId(String youtubeChannelId) {
        this.youtubeChannelId = youtubeChannelId;
    }

    private String youtubeVideoId;
    public String getYoutubeVideoId() {
        if(youtubeVideoId==null){
            youtubeVideoId="";
        }
        return youtubeVideoId;
    }
    public void setYoutubeVideoId(String youtubeVideoId) {
        this.youtubeVideoId = youtubeVideoId;
    }

    private String videoName;
    public String getVideoName() {
        if(videoName==null){
            videoName="";
        }
        return videoName;
    }
    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    private String videoInfo;
    public String getVideoInfo() {
        if(videoInfo==null){
            videoInfo="";
        }
        return videoInfo;
    }
    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    private String videoLength;
    public String getVideoLength() {
        if(videoLength==null){
            videoLength="";
        }
        return videoLength;
    }
    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    private String videoImageURL;
    public String getVideoImageURL() {
        if(videoImageURL==null){
            videoImageURL="";
        }
        return videoImageURL;
    }
    public void setVideoImageURL(String videoImageURL) {
        this.videoImageURL = videoImageURL;
    }

    private String youtubeUserId;
    public String getYoutubeUserId() {
        if(youtubeUserId==null){
            youtubeUserId="";
        }
        return youtubeUserId;
    }
    public void setYoutubeUserId(String youtubeUserId) {
        this.youtubeUserId = youtubeUserId;
    }

    private String authorImageURL;
    public String getAuthorImageURL() {
        if(authorImageURL==null){
            authorImageURL="";
        }
        return authorImageURL;
    }
    public void setAuthorImageURL(String authorImageURL) {
        this.authorImageURL = authorImageURL;
    }

    /**
     * The limit and the counter are independent fields; nothing here compares them or stops the
     * counter from passing the limit, so any such rule sits with the callers.
     */
    private long viewLimit;
    public long getViewLimit() {
        return viewLimit;
    }
    public void setViewLimit(long viewLimit) {
        this.viewLimit = viewLimit;
    }

    /**
     * The setter replaces the value outright and there is no increment method, so a caller counts
     * a view by reading, adding one and setting the result.
     */
    private long viewCounter;
    public long getViewCounter() {
        return viewCounter;
    }
    public void setViewCounter(long viewCounter) {
        this.viewCounter = viewCounter;
    }


    /**
     * An int, unlike the long view fields; zero when never set.
     */
    private int totalTimePerView;
    public int getTotalTimePerView() {
        return totalTimePerView;
    }
    public void setTotalTimePerView(int totalTimePerView) {
        this.totalTimePerView = totalTimePerView;
    }

    /**
     * Because the field is named isSharing, the accessors are isSharing and setSharing; it is
     * false until set.
     */
    private boolean isSharing;
    public boolean isSharing() {
        return isSharing;
    }
    public void setSharing(boolean sharing) {
        isSharing = sharing;
    }

    /**
     * A long that stays zero when never set; the code does not fix its unit.
     */
    private long createdAt;
    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
