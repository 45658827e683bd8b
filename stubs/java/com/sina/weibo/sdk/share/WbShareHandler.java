// Stand-in for the Weibo SDK's WbShareHandler: hands the message to the Weibo app
// (com.sina.weibo), which answers with a new intent to the sharing activity; doResultIntent
// reads the result code from it.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    // Sharing needs WbSdk.install first.
    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    // The stand-in shows no progress view of its own.
    public void setProgressColor(int color) {
    }

    /**
     * onlyClient is ignored, and without the Weibo app startActivity throws
     * ActivityNotFoundException, where the SDK with onlyClient false shares through a web page.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("_weibo_appPackage", activity.getPackageName());
        intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
            intent.putExtra("_weibo_message_text_title", message.textObject.title);
            intent.putExtra("_weibo_message_text_url", message.textObject.actionUrl);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        if (message.mediaObject != null) {
            intent.putExtra("_weibo_message_media_identify", message.mediaObject.identify);
            intent.putExtra("_weibo_message_media_title", message.mediaObject.title);
            intent.putExtra("_weibo_message_media_description", message.mediaObject.description);
            intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl);
            intent.putExtra("_weibo_message_media_text", message.mediaObject.defaultText);
            intent.putExtra("_weibo_message_media_thumb", message.mediaObject.thumbData);
        }
        activity.startActivity(intent);
    }

    // An intent without a result code is not a share answer and is left alone.
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        switch (intent.getIntExtra(KEY_ERRCODE, -1)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            case ERR_FAIL:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
