package com.q1.sdk.callback;

import com.q1.sdk.internal.LoginCache;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;

/**
 * What the game gets on login: the session token and the user id that the requests send.
 */
public class Q1UserInfo {
    private String session;
    private int userId;
    private int third;
    private String openInfo;

    /**
     * Private: instances come only from create or createFromExisting.
     */
    private Q1UserInfo(String session, int userId, int third) {
        this.session = session;
        this.userId = userId;
        this.third = third;
    }

    public static Q1UserInfo create(String session, int userId, int third) {
        return new Q1UserInfo(session, userId, third);
    }

    /** The last login kept by LoginCache, as AutoLoginHandler builds it. */
    public static Q1UserInfo createFromExisting() {
        LoginCache cache = LoginCache.getInstance();
        // The cache keeps the user id as a string, and parseIntSafe turns it into the int that
        // requests send. The third field comes from SdkSettings.getPid, not from the cache.
        return create(cache.getToken(), SdkUtils.parseIntSafe(cache.getUserId()),
                SdkSettings.getPid());
    }

    public void setOpenInfo(String openInfo) {
        this.openInfo = openInfo;
    }

    public String getSession() {
        return session;
    }

    public int getUserId() {
        return userId;
    }
}
