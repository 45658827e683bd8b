// Stand-in for the U8 channel platform (U8Platform). No channel SDK or U8 server here: init
// succeeds, login and switch answer with a stand-in account; every answer reaches the listener
// on the main thread, as the platform's do.
package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.U8SDK;
import com.u8.sdk.verify.UToken;

import java.util.UUID;

public class U8Platform {
    private static final int CHANNEL_ID = 1;
    private static U8Platform instance;
    private U8InitListener listener;

    public static U8Platform getInstance() {
        if (instance == null) instance = new U8Platform();
        return instance;
    }

    public void init(Activity activity, U8InitListener listener) {
        this.listener = listener;
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8Platform.this.listener.onInitResult(1, "init success");
            }
        });
    }

    // 登录：code 4 为登录成功
    public void login(Activity activity) {
        final UToken token = createToken(10001);
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoginResult(4, token);
            }
        });
    }

    public void logout() {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    // 切换帐号：换成另一个帐号
    public void switchLogin() {
        final UToken token = createToken(10002);
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSwitchAccount(token);
            }
        });
    }

    private UToken createToken(int userID) {
        String name = "u8user" + userID;
        return new UToken(true, userID, String.valueOf(userID), name, name,
                UUID.randomUUID().toString().replace("-", ""), CHANNEL_ID, System.currentTimeMillis() / 1000);
    }
}
