// Stand-in for the ByteDance analytics agent (TeaAgent). Nothing is uploaded: each call is
// logged with tag "TeaAgent", naming the call and its arguments.
package com.ss.android.common.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TeaAgent {
    public static final String TAG = "TeaAgent";

    public static void init(TeaConfig config) {
        Log.i(TAG, "init " + config.appName + " " + config.channel + " " + config.aid);
    }

    public static void onActivityCreate(Activity activity) {
        Log.i(TAG, "onActivityCreate");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }
}
