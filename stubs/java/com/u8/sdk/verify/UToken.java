// Stand-in for the U8 channel platform's UToken: the account a login hands back.
package com.u8.sdk.verify;

public class UToken {
    private boolean suc;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private int channelID;
    private long timestamp;

    public UToken(boolean suc, int userID, String sdkUserID, String username, String sdkUsername,
                  String token, int channelID, long timestamp) {
        this.suc = suc;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.channelID = channelID;
        this.timestamp = timestamp;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public int getChannelID() {
        return channelID;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
