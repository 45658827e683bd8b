/*
 * Bridges a game's WeChat calls to WXEntryActivity. initSDK stores the context and app credentials
 * in static fields, registers the Unity callback target, then launches WXEntryActivity to check
 * the install state. Every later request builds an Intent to that activity from the stored
 * context, tags it with a marker extra keyed by a WXEntryActivity constant plus share parameters,
 * starts it, and logs any launch error. Image shares pass the bitmap through the static
 * ShareImageBitmap field rather than the Intent. initSDK must run first, since the request methods
 * depend on the context it stores.
 */
package com.q1.lyqx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.q1.lyqx.wxapi.WXEntryActivity;

public class WeChatSDK {

    /**
     * Set only by initSDK and shared by all static and instance methods; every request method and
     * every debug toast depends on it.
     */
    private static Context mainActivity;

    /**
     * Holds the decoded image outside the Intent so it can be read from this static field;
     * shareImage recycles the previous image before replacing it.
     */
    public static Bitmap ShareImageBitmap = null;

    private static WeChatSDK instance;

    /**
     * Static, so calling enableDebug or disableDebug on any instance switches toasts for every
     * caller.
     */
    public static boolean DEBUG_ENABLE = false;

    /**
     * Always writes a Log.d line with the current flag appended. Only when debugging is on does it
     * also log the bare text and show it as a toast prefixed with WeChatSDK-.
     */
    public static void debugLog(String str) {
        Log.d("WeChatSDK Debug", str + "WeChatSDK.DEBUG_ENABLE:" + WeChatSDK.DEBUG_ENABLE);
        if (WeChatSDK.DEBUG_ENABLE) {
            Log.d("WeChatSDK Debug", str);
            flowText(mainActivity, "WeChatSDK-" + str);
        }
    }

    public static void flowText(Context mainActivity, String text) {
        Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the single instance on the first call and returns the same object afterward; the
     * instance holds no fields of its own.
     */
    public static WeChatSDK getInstance(){
        if (null == instance) {
            instance = new WeChatSDK();
        }
        return instance;
    }

    public void disableDebug() {
        DEBUG_ENABLE = false;
        Log.d("WeChatSDK Debug", "关闭调试！");
    }

    public void enableDebug() {
        DEBUG_ENABLE = true;
        Log.d("WeChatSDK Debug", "开启调试！");
    }

    public void flowText(String text) {
        flowText(mainActivity, text);
    }

    /**
     * Credentials are written straight into WXEntryActivity's static fields, so they are in place
     * before any request launches that activity.
     */
    public void initSDK(Context activity, String appID, String appSecret, String objName, String funName) {
        mainActivity = activity;
        WXEntryActivity.APP_ID = appID;
        WXEntryActivity.AppSecret = appSecret;
        debugLog("初始化开始...");
        // If registerUnity returns false, only the success log is skipped; initialization
        // continues either way.
        if (UnityMessageSender.registerUnity(UnityMessage.SDK_TYPE_WX, objName, funName)) {
            debugLog("注册Unity回调成功！");
        }
        Intent intent = new Intent(mainActivity, WXEntryActivity.class);
        // The key of the marker extra selects the request; here it is the WeChat install-state
        // check.
        intent.putExtra(WXEntryActivity.ReqWxInstallState, "ReqWxInstallState");
        try {
            debugLog("检查APP安装状态...");
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

    public void login() {
        debugLog("请求微信登录...");
        Intent intent = new Intent(mainActivity, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.ReqWxLogin, "wxlogin");
        try {
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

    public void openWXApp() {
        Intent intent = new Intent(mainActivity, WXEntryActivity.class);
        intent.putExtra(WXEntryActivity.ReqWxOpenApp, "ReqWxOpenApp");
        try {
            debugLog("请求打开微信APP...");
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

    /**
     * shareType is passed unchanged as the ShareType extra, and a null imageData returns before
     * any state changes.
     */
    public void shareImage(byte[] imageData, int shareType) {
        try {
            debugLog("请求分享图片...");
            if (imageData == null) {
                debugLog("请求分享图片失败，imageData = null");
                return;
            }

            // The earlier share's bitmap is recycled first, so only one decoded image is held at a
            // time.
            if (WeChatSDK.ShareImageBitmap != null) {
                WeChatSDK.ShareImageBitmap.recycle();
                WeChatSDK.ShareImageBitmap = null;
            }
            Intent intent = new Intent(mainActivity, WXEntryActivity.class);
            intent.putExtra(WXEntryActivity.ReqWxShareImg, "ReqWxShareImg");
            // Undecodable bytes give null, in which case the method returns without launching
            // anything and the field stays null.
            WeChatSDK.ShareImageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (WeChatSDK.ShareImageBitmap == null) {
                debugLog("请求分享图片失败，ShareImageBitmap = null");
                return;
            }

            intent.putExtra("ShareImage", "ShareImage");
            intent.putExtra("ShareType", shareType);
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

    public void shareText(String text, int shareType) {
        try {
            debugLog("请求分享文字...");
            // Text and URL shares carry all their data as Intent extras, so no static state is
            // touched.
            Intent intent = new Intent(mainActivity, WXEntryActivity.class);
            intent.putExtra(WXEntryActivity.ReqWxShareTxt, "ReqWxShareTxt");
            intent.putExtra("ShareText", text);
            intent.putExtra("ShareType", shareType);
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

    public void shareUrl(String url, String title, String desc, int shareType) {
        try {
            debugLog("请求分享链接...");
            Intent intent = new Intent(mainActivity, WXEntryActivity.class);
            intent.putExtra(WXEntryActivity.ReqWxShareUrl, "ReqWxShareUrl");
            intent.putExtra("ShareUrl", url);
            intent.putExtra("ShareTitle", title);
            intent.putExtra("ShareDesc", desc);
            intent.putExtra("ShareType", shareType);
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            debugLog("运行错误..." + e.toString());
        }
    }

}
