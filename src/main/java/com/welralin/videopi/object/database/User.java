/*
 * A Gson-mapped user record. getUserId turns a missing id into an empty string, while coin, banned
 * and fullVersion read as 0 or false when absent.
 */
package com.welralin.videopi.object.database;

/**
 * The user as the server keeps it. Field names are the JSON names the server reads and answers.
 */
public class User {

    private String userId;
    public String getUserId() {
        // The empty string is stored, so later reads and serialisation both see it.
        if(userId==null){
            userId="";
        }
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Coin count as the server holds it; the tests compare it with the gold shown on screen.
     */
    private int coin;
    public int getCoin() {
        return coin;
    }
    public void setCoin(int coin) {
        this.coin = coin;
    }

    private boolean banned;
    public boolean isBanned() {
        return banned;
    }
    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    private boolean fullVersion;
    public boolean isFullVersion() {
        return fullVersion;
    }
    public void setFullVersion(boolean fullVersion) {
        this.fullVersion = fullVersion;
    }

    private long createdAt;
    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
