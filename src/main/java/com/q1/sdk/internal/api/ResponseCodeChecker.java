/*
 * Keeps one shared table from request command number to the endpoint name used in response string
 * keys. Callers test isSuccess and, on failure, call mapCode to get a string resource id to show
 * the player.
 */
package com.q1.sdk.internal.api;

import android.util.SparseArray;

import com.q1.sdk.internal.ResourceIds;

/**
 * Server codes: 1 is success; any other code maps to the string Q1_Resp_<endpoint>_<code>
 * (negative codes as N1, N2 ...), else Q1_Resp_Common_<code>, else Q1_Resp_Common_0.
 */
public final class ResponseCodeChecker {
    private static final ResponseCodeChecker instance = new ResponseCodeChecker();
    /**
     * Keyed by cmd. The names become part of resource names, so renaming one must match the string
     * resources.
     */
    private final SparseArray<String> endpoints = new SparseArray<String>();

    private ResponseCodeChecker() {
        endpoints.put(2, "Login");
        endpoints.put(3, "RegisterVerifyCode");
        endpoints.put(4, "MRegisterByPWDCheck");
        endpoints.put(5, "ForgetPasswordVerifyCode");
        endpoints.put(7, "UserRegister");
        endpoints.put(12, "Register");
        endpoints.put(13, "IdAuth");
        endpoints.put(15, "Config");
        endpoints.put(16, "UserNameExists");
        endpoints.put(17, "ForgetCheckCode");
        endpoints.put(18, "ForgetSetPwd");
        endpoints.put(19, "MBindPhoneVerifyCode");
        endpoints.put(20, "MBindPhone");
        endpoints.put(23, "MSetPassword");
        endpoints.put(25, "PayOrderConfirm");
        endpoints.put(27, "MOpenUserLogOn");
    }

    public static ResponseCodeChecker getInstance() {
        return instance;
    }

    public boolean isSuccess(int code) {
        return code == 1;
    }

    public int mapCode(int cmd, int serverCode) {
        String code = serverCode < 0 ? "N" + (-serverCode) : String.valueOf(serverCode);
        // A cmd missing from the table puts the text null into the key. Example: cmd 2 with code
        // -3 tries Q1_Resp_Login_N3, then Q1_Resp_Common_N3, then Q1_Resp_Common_0.
        int id = ResourceIds.getStringId("Q1_Resp_" + endpoints.get(cmd) + "_" + code);
        if (id == 0) {
            id = ResourceIds.getStringId("Q1_Resp_Common_" + code);
        }
        return id != 0 ? id : ResourceIds.getStringId("Q1_Resp_Common_0");
    }
}
