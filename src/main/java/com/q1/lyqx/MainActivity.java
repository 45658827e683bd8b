/*
 * Unity host activity that ties TeaAgent analytics to the lifecycle. onCreate stores the instance
 * in the static mActivity, builds and applies the TeaAgent configuration, and then reports the
 * activity's creation. onPause and onResume forward to TeaAgent after the superclass runs.
 */
package com.q1.lyqx;

import android.os.Bundle;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    public static String Tag = "Q1SDK Debug";

    /**
     * Null until onCreate runs; getActivity returns whichever instance was created last.
     */
    public static MainActivity mActivity;

    public static MainActivity getActivity() {
        return mActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(Q1SDK.Tag, "调用了mActivity===============onCreate");
        mActivity = this;
        //调用字节上传接口
        TeaAgent.init(TeaConfigBuilder.create(mActivity)
                .setAppName("lianyuqinxin")//分配的appname
                .setChannel("2113002")//数据上报时的channel
                .setAid(0)//分配的aid
                .createTeaConfig());
        TeaAgent.onActivityCreate(mActivity);
    }

    protected void onPause() {
        super.onPause();
        Log.d(Q1SDK.Tag, "【调用】onPause方法");
        TeaAgent.onPause(mActivity);
    }

    protected void onResume() {
        super.onResume();
        Log.d(Q1SDK.Tag, "【调用】onResume方法");
        TeaAgent.onResume(mActivity);
    }


}
