/*
 * Turns an integer endpoint code into a full request URL by picking a method leaf and a host base,
 * then joining them. On each call the base is picked by reading SdkManager's debug flag: debug
 * gives a plain-http staging host on port 800, and otherwise an https production host is used.
 * Codes 2, 8 and 27 go to the login host. Codes 9, 10, 11, 14 and 26 go to the appdata api path,
 * 25 goes to the payment path, and the rest, including any unknown code, go to the passport host.
 * The class keeps no state, so the result depends only on the code and on the flag at call time.
 */
package com.q1.sdk.internal.api;

import com.q1.sdk.internal.SdkManager;

class EndpointUrls {

    /**
     * Returns base followed directly by leaf, with no separator added. For example, endpoint 3 in
     * a release build gives the passport production base followed by MRegisterVerifyCodeV2. Each
     * base already ends in a slash, so no leaf may start with one.
     */
    static String buildUrl(int endpoint) {
        StringBuilder stringBuilder = new StringBuilder();

        // Both locals are final and are set in every branch, so a new case that forgets either
        // value, or falls through into another assignment, fails to compile.
        final String baseUrl;
        final String leaf;

        // Codes in this switch are not contiguous: 0, 1, 24 and anything above 27 or below 2 land
        // in default.
        switch (endpoint) {
            case 2:
                leaf = "MUserLogOnV2";
                // The debug flag is read once per case on every call, so changing it between calls
                // changes the host of the next URL built.
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://login.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://login1.example/mapi.asmx/";
                }
                break;
            case 3:
                leaf = "MRegisterVerifyCodeV2";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 4:
                leaf = "MRegisterByPWDCheck";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 5:
                leaf = "MSetPasswordAIVerifyCode";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 6:
                leaf = "MForgotPasswordV2";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 7:
                leaf = "MUserRegisterV2";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 8:
                leaf = "MCheckUserV2";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://login.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://login1.example/mapi.asmx/";
                }
                break;
            case 12:
                leaf = "MRegisterByPWD";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 13:
                leaf = "MRealNameAuthent";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 14:
                // Pay logging shares the appdata api base with the log endpoints, but its leaf has
                // no AppLog/ prefix.
                leaf = "AddAppPayLog";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://appdata.staging.example:800/api/";
                } else {
                    baseUrl = "https://appdata.example/api/";
                }
                break;
            case 15:
                leaf = "MGetConfigData";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 16:
                leaf = "MCheckUserNameExists";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 17:
                leaf = "MSetPasswordAICheck";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 18:
                leaf = "MSetPasswordAI";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 19:
                leaf = "MBindPhoneVerifyCode";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 20:
                leaf = "MBindPhone";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 21:
                leaf = "MBindEmailVerifyCode";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 22:
                leaf = "MBindEmail";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 23:
                leaf = "MSetPassword";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
            case 9:
            case 10:
            case 11:
            case 26:
                // The nested ternary picks the leaf for the four log codes sharing this branch;
                // any code not matched by the tests, which here can only be 9, falls to
                // AddAppStartLog.
                leaf =  endpoint == 10 ? "AppLog/AddAppLoginLog" :
                        endpoint == 11 ? "AppLog/AddAppUserLevelLog" :
                        endpoint == 26 ? "AppLog/AppSdkCodeSet" : "AppLog/AddAppStartLog";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://appdata.staging.example:800/api/";
                } else {
                    baseUrl = "https://appdata.example/api/";
                }
                break;
            case 27:
                // The open-login leaf uses the same login host as codes 2 and 8 rather than the
                // passport host.
                leaf = "MOpenUserLogOn";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://login.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://login1.example/mapi.asmx/";
                }
                break;
            case 25:
                // The only code routed to the payment path; its leaf follows the same plain-name
                // form as the passport methods.
                leaf = "MOrderAdd";
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://p-m.staging.example:800/payment/";
                } else {
                    baseUrl = "https://p-m.example/payment/";
                }
                break;
            default:
                // unknown endpoints still get the passport base, followed by "null"
                leaf = null;
                if (SdkManager.getInstance().isDebug()) {
                    baseUrl = "http://passport.staging.example:800/mapi.asmx/";
                } else {
                    baseUrl = "https://passport.example/mapi.asmx/";
                }
                break;
        }

        // A null leaf is appended as the text "null", so the returned string is never null or
        // empty and an unknown code still yields a well-formed passport URL.
        stringBuilder.append(baseUrl).append(leaf);

        return stringBuilder.toString();
    }
}
