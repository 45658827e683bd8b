/*
 * An activity that hosts the recharge page fragment and reports one pay outcome to
 * CallbackDispatcher before closing. An outcome can come from onActivityResult, from the back key
 * (always a cancel), or from the page calling close() through the JavaScript bridge, which reaches
 * this class through RechargeCallback. createIntent puts the page URL into the intent extras and
 * stores the pay type in a static field. The nested helper enables JavaScript, registers the
 * bridge, loads pages with a Referer header and builds a script that defines page variables.
 */
package com.q1.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkSettings;
import com.q1.sdk.internal.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Q1RechargeView extends Activity implements RechargeCallback {
    private static final String TAG = Q1RechargeView.class.getSimpleName();
    /**
     * Static, so every instance shares it; each createIntent call overwrites it, and the last call
     * wins.
     */
    public static int payType = 0;

    @Override
    public void onResult(int resultCode, int resultMessageId) {
        showResult(resultCode, resultMessageId);
    }

    @Override
    public void onFinish(boolean animated) {
        closeView(animated);
    }

    // resultCode: 3 on success, 4 on failure or cancel
    public void showResult(int resultCode, int resultMessageId) {
        // The message id is resolved to text here. RESULT_OK is set whatever the status is, so the
        // code passed to the dispatcher is what tells success from failure.
        CallbackDispatcher.getInstance().notifyPayResponse(resultCode, getString(resultMessageId));
        setResult(RESULT_OK);
    }

    public void closeView(boolean animated) {
        // The loading dialog is dismissed before finishing; the animated flag is not used.
        DialogManager.dismissLoading();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request code 123252 is reported as success whatever the result code or data are, and it
        // also closes the activity.
        if (requestCode == 123252) {
            showResult(3, ResourceIds.getStringId("Q1_Pay_Success"));
            onFinish(true);
        } else if (data == null) {
            SdkLog.logInfo("Avery data == null");
        } else {
            SdkLog.logInfo("Avery requestCode:" + requestCode + " /resultCode:" + resultCode);
            Bundle extras = data.getExtras();
            String pay_result = extras.getString("pay_result");
            SdkLog.logInfo("pay_result: " + pay_result);
            // resultCode is reused here to hold the message resource id
            int status;
            // The comparisons ignore case and are made on the constant, so a missing pay_result
            // falls to the cancel branch. For example, "SUCCESS" gives status 3 with the success
            // message, and null gives 4 with the system cancel text.
            if ("success".equalsIgnoreCase(pay_result)) {
                status = 3;
                resultCode = ResourceIds.getStringId("Q1_Pay_Success");
            } else if ("fail".equalsIgnoreCase(pay_result)) {
                status = 4;
                resultCode = ResourceIds.getStringId("Q1_Pay_Fail");
            } else {
                status = 4;
                resultCode = android.R.string.cancel;
            }
            showResult(status, resultCode);
            closeView(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All intent extras, including the URL stored by createIntent, go to the fragment, which
        // builds the page from them.
        Fragment fragment = RechargePageFragment.newInstance(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment, fragment.getTag()).commit();
    }

      @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel (status 4) and closes. The method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showResult(4, android.R.string.cancel);
            closeView(true);
        }return false;
    }


    public static Intent createIntent(int paySourceType,
                                      int serverId,
                                      String user,
                                      int amount,
                                      String orderItem,
                                      String orderNo,
                                      String orderSign,
                                      String url) {
        // SdkManager's current activity serves as the launching context.
        Intent intent = new Intent(SdkManager.getInstance().getActivity(), Q1RechargeView.class);
        intent.putExtra(RechargeWebHelper.URL_EXTRA, RechargeWebHelper.storePayType(paySourceType, user, amount,serverId, orderItem, orderNo, orderSign, url));
        return intent;
    }

    static class RechargeWebHelper {
        /**
         * The extra key is the simple class name followed by ".puf"; it holds the page URL.
         */
        static final String URL_EXTRA = TAG + ".puf";

        @SuppressLint("SetJavaScriptEnabled")
        static void injectJsBridge(WebView webView, final RechargeCallback callback) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // The named interface is removed before the bridge is added, so the page sees only the
            // object registered below.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            JsBridge jsBridge = new JsBridge() {
                // Page JavaScript calls close() on the object named "android". It reports a cancel
                // and then finishes without animation, and does nothing when no callback was
                // given.
                @JavascriptInterface
                @Override
                public void close() {
                    SdkLog.logInfo("Q1RechargeView close!--------");
                    if( null != callback){
                        callback.onResult(4, android.R.string.cancel);
                        callback.onFinish(false);
                    }
                }
            };
            // the bridge is registered through reflection
            try {
                // Registration goes through reflection on the view's class. Each failure is
                // printed and swallowed, and the page then has no bridge.
                Method addJavascript = webView.getClass().getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
                if (addJavascript != null) {
                    if (!addJavascript.isAccessible()) {
                        addJavascript.setAccessible(true);
                    }
                    addJavascript.invoke(webView, jsBridge, "android");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        static HashMap<String, String> buildRefererHeaders(String parent) {
            HashMap<String, String> headers = new HashMap<>();
            // The only header sent is Referer, set to the value given.
            headers.put("Referer", parent);
            SdkLog.logInfoWithTag("Avery", "Referer: " + headers.toString());
            return headers;
        }

        static void loadPage(WebView webView, String pageUrl) {
            // The page currently loaded becomes the Referer; before any page has loaded it is an
            // empty string.
            String refHeader = webView.getUrl() == null ? "" : webView.getUrl();
            HashMap<String, String> refererHeaders = buildRefererHeaders(refHeader);
            webView.loadUrl(pageUrl, refererHeaders);
        }

        static String buildJsScript() {
            // The result is a javascript: URL that defines global variables in the loaded page.
            // Each value is placed raw between single quotes.
            return "javascript:" +
                    "var uuid=('" + SdkUtils.getUuid() + "');" +
                    "var appid=('" + SdkSettings.getAppId() + "');" +
                    "var cpsuserid=('" + SdkSettings.getRecommendUserId() + "');" +
                    "var puid=('" + SdkSettings.getPuid() + "');" +
                    "var pid=('" + SdkSettings.getPid() + "');" +
                    "var radid=('" + SdkSettings.getRadid() + "');" +
                    "var rsid=('" + SdkSettings.getRsid() + "');" +
                    "var phonenum='" + SdkUtils.getPhoneNumber() + "'";
        }

        // stores the pay type and returns the value passed as the page extra
        @SuppressLint("DefaultLocale")
        private static String storePayType(int paySourceType,String user,int amount,int serverId,String orderItem,String orderNo,String orderSign,String url){
            // Only paySourceType and url are used: the first is stored in the static payType and
            // the url is returned unchanged; the other arguments have no effect.
            payType = paySourceType;
                return url;
        }

    }
}
