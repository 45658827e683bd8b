// Stand-in for the Weibo SDK's SsoHandler: asks the Weibo app (com.sina.weibo) to authorise the
// app and maps the activity result it returns. There is no web authorisation page here, so every
// kind of authorisation goes through the app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    private Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        startAuth(listener);
    }

    public void authorizeClientSso(WbAuthListener listener) {
        startAuth(listener);
    }

    public void authorizeWeb(WbAuthListener listener) {
        startAuth(listener);
    }

    private void startAuth(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
        intent.putExtra("appKey", info.getAppKey());
        intent.putExtra("redirectUri", info.getRedirectUrl());
        intent.putExtra("scope", info.getScope());
        intent.putExtra("packagename", info.getPackageName());
        // Without the Weibo app this throws ActivityNotFoundException; the SDK's authorize instead
        // falls back to its web authorisation page.
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    // RESULT_OK carries the token as extras (access_token, expires_in, refresh_token, uid).
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onSuccess(Oauth2AccessToken.parseAccessToken(data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        } else {
            listener.onFailure(new WbConnectErrorMessage("微博授权失败（resultCode=" + resultCode + "）"));
        }
    }
}
