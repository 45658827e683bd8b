// Stand-in for the Weibo SDK's AccessTokenKeeper: keeps the token in SharedPreferences.
// The Weibo OAuth service is not on this machine, so refreshToken renews the token in place.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    // 换发的 token 有效期（秒）
    private static final long EXPIRES_IN = 30L * 24 * 3600;

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // The answer arrives on the main thread, as the SDK's request runner delivers it.
    public static void refreshToken(String appKey, Context context, final RequestListener listener) {
        // The appKey argument is ignored here, and the new token is a random GUID; the Weibo SDK
        // instead sends the app key and the stored refresh token to the Weibo OAuth service and
        // keeps the token it returns.
        Oauth2AccessToken old = readAccessToken(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(old.getUid());
        token.setToken(Utility.generateGUID());
        token.setRefreshToken(old.getRefreshToken());
        token.setExpiresTime(System.currentTimeMillis() + EXPIRES_IN * 1000L);
        writeAccessToken(context, token);

        final JSONObject response = new JSONObject();
        WeiboException error = null;
        try {
            response.put("access_token", token.getToken());
            response.put("expires_in", EXPIRES_IN);
            response.put("refresh_token", token.getRefreshToken());
            response.put("uid", token.getUid());
        } catch (JSONException e) {
            error = new WeiboException(e.getMessage());
        }
        final WeiboException exception = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onComplete(response.toString());
                } else {
                    listener.onWeiboException(exception);
                }
            }
        });
    }
}
