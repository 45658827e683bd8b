// Stand-in for the Weibo SDK's AuthInfo: the app's key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private String appKey;
    private String redirectUrl;
    private String scope;
    private String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        // Unlike the Weibo SDK, this stub works out no app signature hash.
        this.packageName = context.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getPackageName() {
        return packageName;
    }
}
