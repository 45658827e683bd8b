// Stand-in for the U8 channel platform's U8SDK: here only its main-thread helper.
package com.u8.sdk;

import android.os.Handler;
import android.os.Looper;

public class U8SDK {
    private static U8SDK instance;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static U8SDK getInstance() {
        if (instance == null) instance = new U8SDK();
        return instance;
    }

    public void runOnMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }
}
