/*
 * Hosts a payment web page in a fragment. onCreate copies the URL from the arguments into the
 * static rechargeUrl. onViewCreated then configures the WebView, opens the loading dialog, injects
 * the JS bridge and loads that URL. The WebViewClient reloads http and https navigations itself
 * with a Referer header and hands any other scheme to an external app through
 * startActivityForResult; a result carrying that same request code finishes the host activity.
 * Load errors, sandbox URLs and intent failures reveal the WebView and close button on a white
 * background.
 */
package com.q1.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.q1.sdk.internal.CallbackDispatcher;
import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.SdkLog;
import com.q1.sdk.internal.SdkManager;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.api.EventReporter;

public class RechargePageFragment extends Fragment {

    /**
     * 第三方界面地址
     */
    public static String rechargeUrl;

    private WebView webView;
    protected Activity activity;
    private ImageView closeButton;

    private RechargeCallback callback;


    /**
     * Host taken from the last referring page. It persists across navigations and is appended to
     * redirect URLs on the payment host checked below; it starts as an empty string.
     */
    public static String redirectHost = "";

    /**
     * Creates a fragment with the given arguments.
     */
    static Fragment newInstance(Bundle arguments) {
        RechargePageFragment fragment = new RechargePageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * With no arguments it returns false and leaves rechargeUrl as it was. onCreate ignores the
     * return value.
     */
    private boolean readArguments(Bundle args) {
        if (args == null) {
            return false;
        }
        rechargeUrl = args.getString(Q1RechargeView.RechargeWebHelper.URL_EXTRA);
        SdkLog.logInfoWithTag(RechargePageFragment.class.getSimpleName(), "Q1RechargeSys url: " + rechargeUrl);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkLog.logInfo("Q1RechargeSys Tobin requestCode:" + requestCode + " /resultCode:" + resultCode + " /data:");
        if (data == null) {
            SdkLog.logInfo("Q1RechargeSys data is null");
        } else {
            SdkLog.logInfo("Q1RechargeSys data:" + data.toString());
        }
        // 123252 is the request code passed to startActivityForResult below. Any return from the
        // external app with that code closes the host activity, whatever resultCode is.
        if (requestCode == 123252) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // If the host activity does not implement RechargeCallback, callback stays null;
        // onCloseWindow then skips it and injectJsBridge receives null.
        if (activity instanceof RechargeCallback) {
            this.callback = (RechargeCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(this.getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                ResourceIds.getLayoutId("q1_activity_recharge_view_sys"),
                container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(ResourceIds.getId("webView1"));
        closeButton = (ImageView) view.findViewById(ResourceIds.getId("q1_web_view_close"));
        // Here the WebView and close button are made visible only when payType is 2 and the
        // installed-app check in PayCenterPage returns false. Otherwise their visibility comes
        // from the layout until a later branch changes it.
        if (Q1RechargeView.payType == 2 && !PayCenterPage.isAlipayInstalled()){
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Fully transparent. The sandbox check, onReceivedError and the intent-parse failure
        // switch the background to white.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        // rechargeUrl must be non-null at this point, which depends on readArguments having
        // received a Bundle with the URL.
        if(rechargeUrl.contains("sandbox")){
            webView.setBackgroundColor(getResources().getColor(android.R.color.white));
            webView.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Reports a cancel with code 4 first, then finishes the activity and closes the
                // loading dialog opened further down.
                CallbackDispatcher.getInstance().notifyPayResponse(4, "cancel");
                activity.finish();
                DialogManager.dismissLoading();
            }
        });

        SdkUtils.appendUserAgent(webView);

        webView.getSettings().setSavePassword(false);

        webView.setWebChromeClient(new WebChromeHandler() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (callback != null) {
                    callback.onFinish(true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            // Runs the script on every title change, so each new page gets the injected script
            // again.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 注入js
                webView.loadUrl(Q1RechargeView.RechargeWebHelper
                        .buildJsScript());

            }

        });

        webView.setWebViewClient(new WebViewHandler() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(SdkManager.getInstance().getActivity(), "请求支付失败！", Toast.LENGTH_SHORT).show();
                EventReporter.reportPayError("description=" + description + ";errorCode=" + errorCode + ";failingUrl=" +failingUrl);
                webView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                webView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不再继续加载
                handler.cancel();
            }

            // On API 24 and higher, requests are routed to the String overload so that both API
            // levels share one routing logic.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Log.i("Q1SDK", "Q1Recharge url2:" + request.getUrl().toString());
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("Q1SDK", "Q1Recharge url:" + url);
                // An http or https navigation is loaded manually with a Referer header, and true
                // is returned so the WebView does not also load it. The referrer is the current
                // page URL, or an empty string when there is none.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String referrerUrl;
                    if (view.getUrl() == null){
                        referrerUrl = "";
                    } else {
                        referrerUrl = view.getUrl();
                    }
                    if (!referrerUrl.startsWith("https://wx.tenpay.com/")) {
                        try {
                            redirectHost = referrerUrl.split("//")[1].split("/")[0];
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // URLs on this host get "&redirect_url=end.pay." plus redirectHost appended,
                    // which assumes they already carry a query string. With the host
                    // pay.example.com the suffix becomes "&redirect_url=end.pay.pay.example.com".
                    if (url.startsWith("https://wx.tenpay.com/")){
                        view.loadUrl(url + "&redirect_url=end.pay." + redirectHost, Q1RechargeView.RechargeWebHelper.buildRefererHeaders(referrerUrl));
                    } else {
                        view.loadUrl(url, Q1RechargeView.RechargeWebHelper.buildRefererHeaders(referrerUrl));
                    }
                    return true;
                } else {
                    // Any scheme other than http or https first closes the loading dialog. URLs
                    // starting with "end.pay", the redirect target built above, are dropped
                    // without further action.
                    DialogManager.dismissLoading();
                    if (!url.startsWith("end.pay")) {
                        Intent intent;
                        try {
                            Log.i("Q1SDK", "Q1Recharge startActivity0:" + url);
                            intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            // Only browsable activities are matched, and the explicit component and
                            // the selector are cleared. A crafted intent URI therefore cannot target a
                            // specific component.
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // The intent starts only while the fragment's activity is set and some
                            // activity resolves it; otherwise nothing happens and the page stays
                            // as it is.
                            if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                                Log.i("Q1SDK", "Q1Recharge startActivity:" + url);
                                activity.startActivityForResult(intent, 123252);
                            }
                        } catch (Exception e) {
                            // A URI that fails to parse reveals the WebView and close button on
                            // white, so the user can still close the payment page.
                            Log.i("Q1SDK", "Q1Recharge Exception:" );
                            webView.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                            webView.setBackgroundColor(getResources().getColor(android.R.color.white));
                            e.printStackTrace();
                        }
                    }
                    // True for every non-http scheme, so the WebView never tries to load one
                    // itself.
                    return true;
                }
            }
        });
        try {
            webView.getSettings().setDomStorageEnabled(true);
            // The loading dialog appears before the page loads. It is closed by the close button
            // or when a non-http URL is intercepted.
            DialogManager.showLoading("支付中...");
            Q1RechargeView.RechargeWebHelper.injectJsBridge(webView, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (webView != null) {
            Q1RechargeView.RechargeWebHelper.loadPage(webView, rechargeUrl);
        }
    }
}
