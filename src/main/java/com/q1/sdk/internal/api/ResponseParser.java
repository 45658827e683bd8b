package com.q1.sdk.internal.api;

import org.json.JSONObject;

/**
 * Reads the fields of the servers' answers. A missing field reads as 0, false or "".
 */
public final class ResponseParser {
    public static int getCode(JSONObject json) {
        // optInt also reads a numeric string such as "1" as 1; any other value that is not a
        // number reads as 0.
        return json.optInt("code");
    }

    public static String getMessage(JSONObject json) {
        return json.optString("message");
    }

    /** The platform's own id of the user. */
    public static int getUserId(JSONObject json) {
        // ID and UserID are different fields, and only UserID goes into later requests.
        return json.optInt("ID");
    }

    /** The UserID that later requests send (kept by LoginCache). */
    public static int getUserCode(JSONObject json) {
        return json.optInt("UserID");
    }

    /** The session token, kept by LoginCache and handed to the game. */
    public static String getToken(JSONObject json) {
        return json.optString("Token");
    }

    public static String getOpenInfo(JSONObject json) {
        return json.optString("OpenInfo");
    }

    /** A trial (quick-start) account. */
    public static boolean isTryUser(JSONObject json) {
        // Any value other than 1, including a missing field, reads as false.
        return json.optInt("IsTryUser") == 1;
    }

    /** Real-name state: 0 none, 1 adult, 2 minor. */
    public static int getRealNameState(JSONObject json) {
        return json.optInt("RealNameState");
    }

    /** A phone is bound to the account. */
    public static boolean isPhoneBound(JSONObject json) {
        return json.optInt("IsBindPhone") == 1;
    }

    /** The account has passed the real-name check. */
    public static boolean isRealName(JSONObject json) {
        // This is separate from RealNameState; only a value of 1 here counts as passed.
        return json.optInt("IsRealName") == 1;
    }

    /** Command 8: 1 when a new account may be bound to a phone. */
    public static int getBindStatus(JSONObject json) {
        return json.optInt("status");
    }
}
