/*
 * Wraps the TeaAgent/EventUtils analytics library behind a lazily created singleton. Only
 * initAnalytics can turn on analyticsEnabled. It does so only when the channel id from SdkSettings
 * starts with "tt_" and a string resource named after the package holds an "appName*aid" pair.
 * Every report and lifecycle method checks that flag and does nothing while it is false, so
 * callers may invoke them whether or not analytics was set up.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class Analytics {

    /**
     * Public and not synchronized; it becomes true only after TeaAgent.init has returned without
     * throwing.
     */
    public boolean analyticsEnabled = false;
    /**
     * getIdentifier returns 0 for a missing resource, so activity.getString then throws and the
     * outer catch in initAnalytics handles it.
     */
    private int getStringResId(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }
    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final Analytics INSTANCE = new Analytics();
    }

    public static Analytics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportPurchase(int amount){
        if(analyticsEnabled){
            EventUtils.setPurchase(null, null, null, 1, null, null, true, amount);
        }
    }

    public void initAnalytics(Activity activity){
        if(SdkSettings.getRadid().startsWith("tt_")){
            try{
                String string = activity.getString(getStringResId(activity, "q1_tt_" + activity.getPackageName()));
                // For example "MyGame*123456" splits into ["MyGame", "123456"]. A value without
                // '*' gives one element, so stringValues[1] throws. A non-numeric aid makes
                // parseInt throw. Both exceptions reach the outer catch.
                String stringValues[] = string.split("\\*");
                if(!stringValues[0].isEmpty() && !stringValues[1].isEmpty()){
                    SdkLog.logInfo("initTouTiao appName:"+stringValues[0] +" <-->aid:" + stringValues[1]);
                    try{
                        // Probes for the library first; if the class is absent the method logs and
                        // returns with the flag still false.
                        Class.forName("com.ss.android.common.applog.TeaAgent");
                        TeaConfigBuilder configBuilder = TeaConfigBuilder.create(activity);
                        TeaAgent.init(configBuilder.setAppName(stringValues[0])
                                .setChannel("toutiao")
                                .setAid(Integer.parseInt(stringValues[1]))
                                .createTeaConfig());
                        analyticsEnabled = true;
                    }catch(ClassNotFoundException e){
                        SdkLog.logInfo("com.ss.android.common.applog.TeaAgent is null");
                        return;
                    }

                }
            }catch(Exception e){
                // Any failure in this block leaves analyticsEnabled false, so later reports stay
                // no-ops.
                SdkLog.logInfo("头条SDK没有集成");
            }

        }
    }

    public void onResume(Context context){
        if(analyticsEnabled){
            TeaAgent.onResume(context);
        }
    }

    public void onPause(Context context){
        if(analyticsEnabled){
            TeaAgent.onPause(context);
        }
    }

    public void reportRegister(boolean registerResult){
        if(analyticsEnabled){
            EventUtils.setRegister("userRegister",registerResult);
        }
    }

    public void reportLogin(boolean loginResult){
        if(analyticsEnabled){
            EventUtils.setLogin("userLogin",loginResult);
        }
    }
}
