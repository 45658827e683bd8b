/*
 * Bridges a game's Weibo calls to WeiBoEntryActivity. initSDK stores the activity and app settings
 * in public static fields, registers the Unity callback target and installs the Weibo SDK with
 * those settings. login and share then start WeiBoEntryActivity from the stored activity and tag
 * each Intent with a marker extra. share hands any image through the static ShareImageBitmap
 * field, so initSDK must run before the other methods.
 */
package com.q1.lyqx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.q1.lyqx.weiboapi.WeiBoEntryActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiBoSDK {
	public static Activity mainActivity;

	private static	WeiBoSDK instance;

	public static  Bitmap ShareImageBitmap = null;

	private static boolean DEBUG_ENABLE = false;

	public static String APP_KEY;
	public static String APP_SECRET;
	public static String APP_SCOPE;
    public static String REDIRECT_URL;

	/**
	 * Unlike the WeChat helper, this logs and toasts only while debugging is enabled.
	 */
	public static void debugLog(String str) {
		if (WeiBoSDK.DEBUG_ENABLE) {
			Log.d("WeiBoSDK Debug", str);
			flowText(mainActivity, "WeiBoSDK-" + str);
		}
	}

	public static void flowText(Context mainActivity, String text) {
		Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
	}

	public static WeiBoSDK getInstance(){
		if (null == instance) {
			instance = new WeiBoSDK();
		}
		return instance;
	}

	public void disableDebug() {
		DEBUG_ENABLE = false;
		Log.d("WeiBoSDK Debug", "关闭调试！");
	}

	public void enableDebug() {
		DEBUG_ENABLE = true;
		Log.d("WeiBoSDK Debug", "开启调试！");
	}

	public void flowText(String text) {
		flowText(mainActivity, text);
	}

	/**
	 * Returns true whenever it finishes; an exception from registration or WbSdk.install
	 * propagates to the caller instead.
	 */
	public boolean initSDK(Activity activity, String appKey, String appSecret, String appScope, String redirectUrl, String unityObjName, String unityFunc) {
		mainActivity = activity;
		APP_KEY = appKey;
		APP_SECRET = appSecret;
		APP_SCOPE = appScope;
		REDIRECT_URL = redirectUrl;
		debugLog("初始化SDK开始...");
		if (UnityMessageSender.registerUnity(UnityMessage.SDK_TYPE_WB, unityObjName, unityFunc)) {
			debugLog("注册Unity回调成功！");
		}
		// AuthInfo takes the key, redirect URL and scope in that order, which differs from this
		// method's parameter order.
		WbSdk.install(mainActivity, new AuthInfo(mainActivity, APP_KEY, REDIRECT_URL, APP_SCOPE));
		debugLog("初始化SDK完成！");
		return true;
	}

	public void login() {
		debugLog("请求登录授权...");
		Intent intent = new Intent(mainActivity, WeiBoEntryActivity.class);
		// The marker uses the same constant as both key and value.
		intent.putExtra(WeiBoEntryActivity.ReqAuthorize, WeiBoEntryActivity.ReqAuthorize);
		try {
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			debugLog(e.getMessage());
		}
	}

	/**
	 * 微博分享
	 * @param shareText 分享的文字
	 * @param shareImgData 分享的图片
	 * @param shareUrl 分享的链接
	 */
	public void share(String shareText, byte[] shareImgData, String shareUrl) {
		try {
			debugLog("请求分享文字...");
			Intent intent = new Intent(mainActivity, WeiBoEntryActivity.class);
			intent.putExtra(WeiBoEntryActivity.ReqShare, WeiBoEntryActivity.ReqShare);
			intent.putExtra("ShareText", shareText);
			// Any bitmap from an earlier share is recycled before new data is decoded, so at most
			// one decoded image is held.
			if (WeiBoSDK.ShareImageBitmap != null) {
				WeiBoSDK.ShareImageBitmap.recycle();
				WeiBoSDK.ShareImageBitmap = null;
			}
			// The ShareImage flag is added only when image bytes are supplied; text-only shares
			// leave ShareImageBitmap null.
			if (shareImgData != null) {
				WeiBoSDK.ShareImageBitmap = BitmapFactory.decodeByteArray(shareImgData, 0, shareImgData.length);
				intent.putExtra("ShareImage", "ShareImage");
			}

			// A null or empty URL leaves out the ShareUrl extra altogether.
			if (shareUrl != null && !shareUrl.isEmpty()) {
				intent.putExtra("ShareUrl", shareUrl);
			}
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			debugLog(e.getMessage());
		}
	}

}
