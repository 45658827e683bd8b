/*
 * Runs one Weibo request for Unity and then closes. onCreate loads the saved access token and
 * creates the SSO and share handlers. It then takes the first request extra present in the
 * launching intent, checked in the order web authorization, client SSO, default authorization,
 * clear token, refresh token, share, and calls the matching method. Authorization results come
 * back through onActivityResult to SsoHandler, which calls SelfWbAuthListener; that listener saves
 * a valid token and reports to Unity under WB_TokenInfo. Share results arrive as a new intent, and
 * onNewIntent hands them to WbShareHandler with SelfShareCallback.
 */
package com.q1.lyqx.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.q1.lyqx.AppUtils;
import com.q1.lyqx.UnityMessage;
import com.q1.lyqx.UnityMessageSender;
import com.q1.lyqx.WeiBoSDK;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeiBoEntryActivity extends Activity{
    private static final String TAG = "weibosdk";

    /**
     * Only the presence of these keys as intent extras matters, since onCreate never reads their
     * values. If none of them is present, no request runs and the activity stays open.
     */
    public static String ReqAuthorizeWeb = "ReqAuthorizeWeb";      // 只能使用网页授权，应对浏览器无法登录的情况。
    public static String ReqAuthorizeClientSso = "ReqAuthorizeClientSso"; // 优先尝试跳转微博客户端授权
    public static String ReqAuthorize = "ReqAuthorize";     // 默认授权
    public static String ReqClearToken = "ReqClearToken";   // 清除验证信息
    public static String ReqRefreshToken = "ReqRefreshToken";   // 刷新验证信息
    public static String ReqShare = "ReqShare";   // 分享

    /**
     * 微博 Web 授权类，提供登陆等功能
     */
    private SsoHandler mSsoHandler;

    /**
     * 微博访问令牌
     */
    private Oauth2AccessToken mAccessToken;

    // 微博分享核心类
    private WbShareHandler mShareHandler;
    /**
     * Created last in onCreate, after the request has been dispatched. Share results reach it only
     * later, through onNewIntent.
     */
    private SelfShareCallback mShareCallback;


    private TextView mTokenText;
    /**
     * Each outcome is only logged before the activity closes, and nothing about the share is sent
     * to Unity.
     */
    private class SelfShareCallback implements WbShareCallback
    {
        @Override
        public void onWbShareSuccess() {
            WeiBoSDK.debugLog("分享成功！");
            finish();
        }

        @Override
        public void onWbShareCancel() {
            WeiBoSDK.debugLog("取消分享！");
            finish();
        }

        @Override
        public void onWbShareFail() {
            WeiBoSDK.debugLog("分享失败！");
            finish();
        }
    }

    /**
     * Reports to Unity with the key WB_TokenInfo: the token and uid joined by a comma on a valid
     * session, -1 on cancel and -2 on failure. A success whose token is not a valid session sends
     * nothing and only closes the activity.
     */
    private class SelfWbAuthListener implements WbAuthListener
    {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            WeiBoSDK.debugLog("OSS授权成功(onSuccess): uid=" + token.getUid());
            mAccessToken = token;
            if (mAccessToken.isSessionValid()) {
                // 显示 Token
                updateTokenView(false);

                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WeiBoEntryActivity.this, mAccessToken);
                WeiBoSDK.debugLog("微博登录授权-成功！");
                // For a token abc and a uid 42 the payload is abc,42.
                UnityMessageSender.send( UnityMessage.SDK_TYPE_WB, "WB_TokenInfo", token.getToken() + "," + token.getUid() );
            }

            finish();
        }

        @Override
        public void cancel() {
            WeiBoSDK.debugLog("微博登录授权-取消！");
            UnityMessageSender.send( UnityMessage.SDK_TYPE_WB, "WB_TokenInfo", "-1");

            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            WeiBoSDK.debugLog("微博登录授权-出错！" + errorMessage.getErrorMessage());
            UnityMessageSender.send( UnityMessage.SDK_TYPE_WB, "WB_TokenInfo", "-2");

            finish();
        }
    }

    /**
     * Only logs. The token text is masked, and the expiry, read in milliseconds from
     * getExpiresTime, is formatted as yyyy/MM/dd HH:mm:ss. hasExisted is true when a saved token
     * was already valid, and it adds a note that no new login is needed.
     */
    private void updateTokenView(boolean hasExisted) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sdf.format(new Date(mAccessToken.getExpiresTime()));
        String format = "Token：%1$s \n有效期：%2$s";
        // 日志中不输出 Token 明文
        String message = String.format(format, "******", date);
        if (hasExisted) {
            message = "Token 仍在有效期内，无需再次登录。\n" + message;
        }
        WeiBoSDK.debugLog(message);
    }

    private ImageObject createImageObj(Bitmap bitmap) {
        ImageObject imageObj = new ImageObject();
        imageObj.setImageObject(bitmap);
        return imageObj;
    }

    private TextObject createTextObj(String title, String infomation) {
        TextObject textObject = new TextObject();
        textObject.text = infomation;
        textObject.title = title;
        // The text object always carries this fixed action link, whatever the caller passes in.
        textObject.actionUrl = "http://www.baidu.com";
        return textObject;
    }

    private WebpageObject createWebpageObj(String url) {
        WebpageObject webpageObject = new WebpageObject();
        // A new GUID is generated on each call, so every shared web page gets its own identify
        // value.
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = "微博链接分享";
        webpageObject.description = "网页分享链接";

        Bitmap bitmap = AppUtils.getBitmap(this);    // 设置 Bitmap 类型的缩略图到网页对象里
        webpageObject.setThumbImage(bitmap);
        webpageObject.actionUrl = url;
        webpageObject.defaultText = "网页分享链接";
        return webpageObject;
    }

    public void authorize()
    {
        WeiBoSDK.debugLog("调用 authorize 请求授权！");
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    public void authorizeClientSso()
    {
        WeiBoSDK.debugLog("调用 authorizeClientSso 请求授权！");
        mSsoHandler.authorizeClientSso(new SelfWbAuthListener());
    }

    public void authorizeWeb()
    {
        WeiBoSDK.debugLog("调用 authorizeWeb 请求授权！");
        mSsoHandler.authorizeWeb(new SelfWbAuthListener());
    }

    /**
     * Clears the stored token and replaces the in-memory token with an empty one, so
     * updateTokenView then formats that empty token's expiry before the activity closes.
     */
    public void clearToken()
    {
        AccessTokenKeeper.clear(WeiBoEntryActivity.this);
        mAccessToken = new Oauth2AccessToken();
        updateTokenView(false);
        finish();
    }

    public void refreshToken()
    {
        // With no refresh token there is nothing to refresh, and the activity closes at once.
        if ( !TextUtils.isEmpty(mAccessToken.getRefreshToken()))
        {
            // Either outcome is only logged and the activity closes. The response string is not
            // read here, and Unity is not told.
            AccessTokenKeeper.refreshToken( WeiBoSDK.APP_KEY, WeiBoEntryActivity.this, new RequestListener() {
                @Override
                public void onComplete(String response) {
                    WeiBoSDK.debugLog("刷新微博Token完成！");
                    finish();
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    WeiBoSDK.debugLog("刷新微博Token出错！" + e.getMessage());
                    finish();
                }
            });
        }
        else
        {
            finish();
        }
    }

    /**
     * Builds a message from whichever parts are given: text with a fixed title, the image, and a
     * web page when url is non-empty. The outcome arrives later through onNewIntent, not as a
     * return value.
     */
    public void share( final String text, final Bitmap image, final String url )
    {
        WeiBoSDK.debugLog("调用 share 请求分享！");

        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A null or empty ShareText extra leaves out the text object.
        if( ! TextUtils.isEmpty(text) )
        {
            final TextObject textObject = createTextObj("分享测试", text);
            if ( textObject != null )  weiboMessage.textObject = textObject;
        }

        if( image != null )
        {
            final ImageObject imageObj = createImageObj(image);
            if (imageObj != null) weiboMessage.imageObject = imageObj;
        }

        // onCreate passes an empty string when the ShareUrl extra is absent, so no web page object
        // is added in that case.
        if( ! url.isEmpty() )
        {
            WebpageObject mediaObject = createWebpageObj(url);
            if (mediaObject != null)  weiboMessage.mediaObject = mediaObject;
        }

        mShareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            // SsoHandler passes the result to the SelfWbAuthListener given when authorization
            // started, and that listener finishes the activity.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken.isSessionValid()) {
            updateTokenView(true);
            WeiBoSDK.debugLog("Token依然有效！");
        }

        // 创建 SsoHandler 实例
        mSsoHandler = new SsoHandler(this);

        mShareHandler = new WbShareHandler(this);
        mShareHandler.registerApp();
        // An ARGB value, fully opaque with colour 33b5e5, applied to the share progress indicator.
        mShareHandler.setProgressColor(0xff33b5e5);

        final Intent intent = getIntent();
        if ( intent.hasExtra(ReqAuthorizeWeb) )
        {
            authorizeWeb();
        }
        else if ( intent.hasExtra(ReqAuthorizeClientSso) )
        {
            authorizeClientSso();
        }
        else if ( intent.hasExtra(ReqAuthorize) )
        {
            authorize();
        }
        else if ( intent.hasExtra(ReqClearToken) )
        {
            clearToken();
        }
        else if ( intent.hasExtra(ReqRefreshToken) )
        {
            refreshToken();
        }
        else if ( intent.hasExtra(ReqShare) )
        {
            final String text = intent.getStringExtra("ShareText");

            // The bitmap itself is handed over through the static WeiBoSDK.ShareImageBitmap field.
            // The ShareImage extra only signals that this field should be used, and its value is
            // ignored.
            final Bitmap image =  intent.hasExtra("ShareImage") ? WeiBoSDK.ShareImageBitmap : null;

            final String url =  intent.hasExtra("ShareUrl") ? intent.getStringExtra("ShareUrl") : "";

            share( text, image, url );
        }

        mShareCallback = new SelfShareCallback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the share result carried by the new intent to WbShareHandler, which then calls the
        // matching SelfShareCallback method.
        mShareHandler.doResultIntent(intent, mShareCallback);
    }


}
