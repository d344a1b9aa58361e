/*
 * Plain holder for one video's descriptive fields, each read and written through a getter and
 * setter pair. Every String getter except getAuthorImageURL turns a null field into an empty
 * string and keeps it, so callers can use the result without a null check, and a value set to null
 * reads back as empty.
 */
package com.welralin.videopi.object;

public class YoutubeVideoInfo {
    private String videoYoutubeId;
    public String getVideoYoutubeId() {
        // The empty string is written back into the field, so later reads skip this branch until a
        // setter stores null again.
        if(videoYoutubeId==null){
            videoYoutubeId="";
        }
        return videoYoutubeId;
    }
    public void setVideoYoutubeId(String videoYoutubeId) {
        this.videoYoutubeId = videoYoutubeId;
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

    private String authorName;
    public String getAuthorName() {
        if(authorName==null){
            authorName="";
        }
        return authorName;
    }
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    private String authorImageURL;
    /**
     * Returns the field as it is, so unlike the other getters this one gives null when nothing or
     * null was set.
     */
    public String getAuthorImageURL() {
        return authorImageURL;
    }

    public void setAuthorImageURL(String authorImageURL) {
        this.authorImageURL = authorImageURL;
    }
}
