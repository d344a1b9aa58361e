/*
 * A request bean written to JSON. getUserId and getTransactionId never return null. remark has
 * only a setter, so it reaches the JSON when set but is never read in this class.
 */
package com.welralin.videopi.object.http;

/**
 * Body of /watch4watch/add-coin: coins to add to a user, once per transactionId.
 */
public class AddCoin {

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

    private int coins;
    public int getCoins() {
        return coins;
    }
    public void setCoins(int coins) {
        this.coins = coins;
    }

    private String transactionId;
    public String getTransactionId() {
        if(transactionId==null){
            transactionId="";
        }
        return transactionId;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Gson writes a null field out only if configured to, so an unset remark is normally left out.
     */
    private String remark;
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
