/*
 * A paging request bean: offsetValue and totalItem default to 0, and getUserId returns an empty
 * string instead of null.
 */
package com.welralin.videopi.object.http;

/**
 * Body of /watch4watch/get-watch-video-list: one page of the videos a user can watch.
 */
public class WatchVideoList {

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

    /**
     * Plain ints with no bounds checks; the caller sets both for each page.
     */
    private int offsetValue;
    public int getOffsetValue() {
        return offsetValue;
    }
    public void setOffsetValue(int offsetValue) {
        this.offsetValue = offsetValue;
    }

    private int totalItem;
    public int getTotalItem() {
        return totalItem;
    }
    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }
}
