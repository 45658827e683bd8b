/*
 * Bridges a Unity game to WeChat login and sharing through a short-lived activity that acts on one
 * request, reports the outcome to Unity, and finishes. A caller starts this activity with an
 * intent carrying one of the Req* extra keys. onCreate creates the WeChat API object, reports the
 * install state if asked, and when WeChat is installed registers the app and sends the matching
 * login, share or open request. Results come back through onResp, via handleIntent in onCreate or
 * onNewIntent, and are forwarded to Unity as UnityMessageSender messages. The image to share is
 * read from the static WeChatSDK.ShareImageBitmap rather than from the intent.
 */
package com.q1.lyqx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.q1.lyqx.AppUtils;
import com.q1.lyqx.UnityMessage;
import com.q1.lyqx.UnityMessageSender;
import com.q1.lyqx.UtilsSDK;
import com.q1.lyqx.WeChatSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String Tag = "WXEntryActivity";

	public static String APP_ID = "";									// 微信ID
	public static String AppSecret = "";								// 微信密钥
	/**
	 * The Req* strings are used only as intent extra names; onCreate tests for them with hasExtra,
	 * so the value stored under a key is never read.
	 */
	public static String ReqWxLogin = "ReqWxLogin";						// 微信登录
	public static String ReqWxShareImg = "ReqWxShareImg";				// 微信分享图片
	public static String ReqWxShareTxt = "ReqWxShareTxt";				// 微信分享文字
	public static String ReqWxShareUrl = "ReqWxShareUrl";				// 微信分享链接
	public static String ReqWXPay = "ReqWXPay";
	public static String ReqWxOpenApp = "ReqWxOpenApp";					// 微信打开App
	public static String ReqWxInstallState = "ReqWxInstallState";		// 微信检查安装状态
	
	private IWXAPI api;
	/**
	 * These map the caller's int ShareType onto SDK scenes: 1 selects the timeline and 0 a
	 * one-to-one chat.
	 */
	private static final int SceneTimeline = 1;			// 朋友圈
	private static final int SceneSession = 0;			// 好友会话
	
	/**
	 * Appends the current millisecond count to the type, so "img" becomes "img" followed by the
	 * time digits, and a null type yields the digits alone; two calls within the same millisecond
	 * get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		Intent intent = getIntent();
		// A new API object is built on every onCreate, and onNewIntent depends on it existing.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		boolean isWXInstalled = api.isWXAppInstalled();
		// The install state is reported before the install check below, so Unity gets "true" or
		// "false" even when WeChat is missing.
		if (intent.hasExtra(ReqWxInstallState)) {
			//检查安装状态
			WeChatSDK.debugLog("微信安装状态检查结果：" + String.valueOf(isWXInstalled));
			UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_InstallState", String.valueOf(isWXInstalled));
		}
		
		if (isWXInstalled) {
			api.registerApp(APP_ID);
			try {
				// Lets the SDK pass any request or response carried by the launching intent to
				// onReq or onResp; exceptions are only printed, so the requested action still
				// runs.
				api.handleIntent(getIntent(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The extras are tested in this order and only the first match is acted on, so an
			// intent carrying both ReqWxLogin and a share key only logs in.
			if (intent.hasExtra(ReqWxLogin)) {
				//微信登录
				reqLogin();
			} else if (intent.hasExtra(ReqWxShareImg)) {
				// 微信分享图片
				int ShareType = intent.getIntExtra("ShareType", 0);
				// WeChatSDK.ShareImageBitmap must hold a bitmap before this activity starts,
				// because reqShareImg scales it right away.
				reqShareImg(WeChatSDK.ShareImageBitmap, ShareType);
			} else if (intent.hasExtra(ReqWxShareTxt)) {
				// 微信分享文字
				String ShareText = intent.getStringExtra("ShareText");
				int ShareType = intent.getIntExtra("ShareType", 0);
				reqShareTxt(ShareText, ShareType);
			} else if (intent.hasExtra(ReqWxShareUrl)) {
				// 微信分享链接
				String ShareUrl = intent.getStringExtra("ShareUrl");
				String ShareTitle = intent.getStringExtra("ShareTitle");
				String ShareDesc = intent.getStringExtra("ShareDesc");
				int ShareType = intent.getIntExtra("ShareType", 0);
				reqShareUrl(ShareUrl, ShareTitle, ShareDesc, ShareType);
			} else if (intent.hasExtra(ReqWxOpenApp)) {
				//打开微信
				api.openWXApp();
			}
		} else {
			WeChatSDK.debugLog("操作失败，没有安装微信！");
		}
		// Runs on every path, after any request has been handed to WeChat, so the activity never
		// stays on screen.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent just delivered,
		// whose response is then sent to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		WeChatSDK.debugLog("onReq 被调用！req.getType()=" + req.getType());
		switch (req.getType()) {
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		WeChatSDK.debugLog("onResp 被调用！resp.errCode=" + resp.errCode);
		// Dispatches first on the error code and then on the response type; any code other than
		// these three is ignored.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp)resp).code;
				// On success the login code is forwarded to Unity under WX_LoginCode.
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_LoginCode", code);
				WeChatSDK.debugLog("获取登录码成功！");
			} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// === 微信支付完成返回
				Log.d(Tag, "paySucc");

			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				// === 微信分享完成返回
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "分享成功！");
				WeChatSDK.debugLog("分享成功！");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "您取消了微信登陆！");
				// Cancelling a login also sends WX_LoginCode, with "-1" where a code would be, so
				// the Unity side can stop waiting.
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_LoginCode", "-1");
				WeChatSDK.debugLog("取消了微信登陆！");
			} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// === 微信支付时取消
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				// === 微信分享时取消
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "取消分享！");
				WeChatSDK.debugLog("取消分享！");
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "登录微信失败！");
				// A denied login sends "-2" on the same WX_LoginCode channel, which tells it apart
				// from a cancel.
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_LoginCode", "-2");
				WeChatSDK.debugLog("登录微信失败！");
			} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// === 微信支付时失败
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				// === 微信分享时错误
				UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "分享失败！");
				WeChatSDK.debugLog("分享失败！");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求微信登录。
	 */
	public void reqLogin() {
		SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bjxtl_wx_login";
        // Checks the install state again because reqLogin is public and may be called outside
        // onCreate.
        if (!api.isWXAppInstalled()) {
        	WeChatSDK.debugLog("没有安装微信，不能登录！");
        	UnityMessageSender.send(UnityMessage.SDK_TYPE_WX, "WX_Notice", "您还没有安装微信！");
    	} else {
    		try {
    			WeChatSDK.debugLog("请求登录微信...");
    			// sendReq only reports whether the request was handed to WeChat; the login result
    			// arrives later in onResp.
    			boolean result = api.sendReq(req);
    			if (!result) {
    				WeChatSDK.debugLog("微信登录失败...");
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			WeChatSDK.debugLog("运行错误..." + e.toString());
    		}
    	}
	}
	
	/**
	 * 请求微信分享图片。
	 * @param bmp 图片Bitmap
	 * @param scene 分享到（0=聊天界面；1=朋友圈；）
	 */
	public void reqShareImg(Bitmap bmp, int scene) {
		WeChatSDK.debugLog("reqShareImg 被调用！");
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is always 145 by 80 whatever the source shape, so a tall 1080 by 1920
		// image is squashed.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 145, 80, true);
		msg.thumbData = UtilsSDK.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// Any scene value other than 0 or 1 leaves req.scene unassigned, so the request keeps the
		// scene it was created with.
		if (scene == SceneTimeline) req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else if (scene == SceneSession) req.scene = SendMessageToWX.Req.WXSceneSession;
		if (api.sendReq(req)) {
			WeChatSDK.debugLog("分享图片请求发送成功！");
		} else {
			WeChatSDK.debugLog("分享图片请求发送失败！");
		}
	}
	
	/**
	 * 请求微信分享文字。
	 * @param txt 文字
	 * @param scene 分享到（0=聊天界面；1=朋友圈；）
	 */
	public void reqShareTxt(String txt, int scene) {
		WeChatSDK.debugLog("reqShareTxt 被调用！");
		WXTextObject textObj = new WXTextObject();
        textObj.text = txt;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text also goes into the description.
        msg.description = txt;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        if (scene == SceneTimeline) req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else if (scene == SceneSession) req.scene = SendMessageToWX.Req.WXSceneSession;
        if (api.sendReq(req)) {
        	WeChatSDK.debugLog("分享文字请求发送成功！text=" + txt);
        } else {
        	WeChatSDK.debugLog("分享文字请求发送失败！text=" + txt);
        }
	}
	
	/**
	 * 请求微信分享链接。
	 * @param url 分享URL
	 * @param title 标题
	 * @param desc 描述
	 * @param scene 分享到（0=聊天界面；1=朋友圈；）
	 */
	public void reqShareUrl(String url, String title, String desc, int scene) {
		WeChatSDK.debugLog("reqShareUrl 被调用！");
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpageObj);
		msg.title = title;
		msg.description = desc;
		try {
			// If the icon is null, no thumbnail is attached; if loading or scaling throws, the
			// error is logged and the share is still sent without a new thumbnail.
			Bitmap icon = AppUtils.getBitmap(this);
			byte[] thumbData = null;
			if (icon != null) {
				// The icon is scaled to a fixed 120 by 120 square.
				thumbData = UtilsSDK.bmpToByteArray(Bitmap.createScaledBitmap(icon, 120, 120, true), true);
			}
			msg.thumbData = thumbData;
		} catch (Exception e) {
			e.printStackTrace();
			WeChatSDK.debugLog("运行错误..." + e.toString());
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if (scene == SceneTimeline) req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else if (scene == SceneSession) req.scene = SendMessageToWX.Req.WXSceneSession;
        if (api.sendReq(req)) {
        	WeChatSDK.debugLog("分享链接请求发送成功！url=" + url);
        } else {
        	WeChatSDK.debugLog("分享链接请求发送失败！url=" + url);
        }
	}
}
