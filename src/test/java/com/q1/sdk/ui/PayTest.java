/*
 * Walks the pay flow from the bridge's Q1Pay and pay overloads to the pay page, the order request
 * and the recharge web page. Every path ends with a Q1_PayInfo answer: 1 for a paid result from
 * the pay app, 0 for back, close, a fail result or a refused order. The last test also checks
 * amount parsing and the actor id set by setExtraData.
 */
package com.q1.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.Q1SDK;
import com.q1.sdk.Q1PlatformSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestCase {

    /** Logs in (quick start). */
    private void login() {
        initQ1();
        Q1SDK.getInstance().Q1Login();
        Console.settle();
        Console.click("q1entry_quickstart");
    }

    /** Pays 6 through the bridge: the pay page. */
    private void openPayPage() {
        Q1SDK.getInstance().Q1Pay(6, 1, "s1", 6, "r1", "o1", "ext");
        Console.settle();
    }

    /**
     * Choosing this channel places an order and brings the recharge activity to the front, which
     * is returned.
     */
    private Q1RechargeView openRechargePage() {
        openPayPage();
        Console.click("q1_iv_alipay");
        return (Q1RechargeView) Console.front;
    }

    /**
     * Reads the text of the newest toast.
     */
    private static String lastToast() {
        return Console.toastText(ShadowToast.getLatestToast());
    }

    private static String lastUnity() {
        // Reads the newest answer sent to the game.
        return unity().get(unity().size() - 1);
    }

    @Test
    public void payShowsTheAmountOrdersByAlipayAndEndsUnpaidOnBack() {
        login();
        openPayPage();
        assertEquals("¥ 6", ((TextView) Console.find("q1_pay_money")).getText().toString());
        Console.click("q1_iv_weixin");
        // With no such app installed, only a toast is shown and no order is placed.
        assertEquals("未检测到微信，请安装登录最新版本的微信！", lastToast());
        assertEquals(0, requests("MOrderAdd").size());

        Console.click("q1_iv_alipay");
        assertEquals(1, requests("MOrderAdd").size());
        WebView page = (WebView) Console.find("webView1");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://p-m.example/payment/cashier?order="));
        Console.back();
        // Back from the page reports unpaid (0) and finishes the activity.
        assertUnity("Q1_PayInfo#0");
        assertTrue(Console.front.isFinishing());
    }

    @Test
    public void resultOfThePayAppGivesOne() {
        login();
        Q1RechargeView view = openRechargePage();
        // Request code 123252 with RESULT_OK is answered as paid; compare request code 1 with a
        // fail extra in failedPayAndClosedPageGiveZero.
        view.onActivityResult(123252, Activity.RESULT_OK, null);
        assertUnity("Q1_PayInfo#1");
        assertTrue(view.isFinishing());
    }

    @Test
    public void aPayAppLinkStartsTheAppItNamesAndThePageRefusesPlainContent() {
        login();
        Q1RechargeView view = openRechargePage();
        WebView page = (WebView) Console.find("webView1");
        // The page never loads mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        ComponentName payApp = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Pay");
        ShadowPackageManager apps = shadowOf(view.getPackageManager());
        // Registers an activity that handles browsable alipays links, so the link below can
        // resolve.
        apps.addActivityIfNotPresent(payApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("alipays");
        apps.addIntentFilterForActivity(payApp, filter);
        // a selector naming one of the app's own activities is dropped
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://platformapi/startapp#Intent;scheme=alipays;SEL;component=com.q1.lyqx/.MainActivity;end");
        Intent started = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals("alipays://platformapi/startapp", started.getDataString());
        assertNull(started.getSelector());
    }

    @Test
    public void failedPayAndClosedPageGiveZero() {
        login();
        Q1RechargeView view = openRechargePage();
        view.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("GameRoot.OnSdkMessage: Q1_PayInfo#0", lastUnity());

        // The count is taken first so exactly one new answer is checked after the close.
        int answers = unity().size();
        view = openRechargePage();
        Console.click("q1_web_view_close");
        assertEquals(answers + 1, unity().size());
        assertEquals("GameRoot.OnSdkMessage: Q1_PayInfo#0", lastUnity());
        assertTrue(view.isFinishing());
    }

    @Test
    public void refusedOrderStaysOnThePayPage() {
        login();
        openPayPage();
        // Orders are refused only for this one click.
        server.refuseOrders(true);
        Console.click("q1_iv_alipay");
        server.refuseOrders(false);
        assertEquals("订单创建失败", lastToast());
        // After a refused order the recharge page does not open, and the pay choices stay visible.
        assertFalse(Console.front instanceof Q1RechargeView);
        assertTrue(Console.find("q1_iv_alipay").isShown());
    }

    @Test
    public void payOverloadsReachThePayPageWithTheExtraDataActor() {
        initQ1();
        // A non-numeric amount "abc" opens nothing: the window count stays at 1.
        Q1PlatformSDK.pay(1, "s1", "abc", "r1", "o1", "ext", "1", null);
        Console.settle();
        assertEquals(1, Console.windows().size());

        // The first value given here is sent as actorid in the order.
        Q1PlatformSDK.setExtraData(77, "actor");
        Q1PlatformSDK.pay(1, "s1", "12", "r1", "o1", "ext", "1", null);
        Console.settle();
        assertEquals("¥ 12", ((TextView) Console.find("q1_pay_money")).getText().toString());
        Console.click("q1_iv_alipay");
        String order = requests("MOrderAdd").get(0);
        // The order text is the failure message, so a miss shows the whole request.
        assertTrue(order, order.contains("&actorid=77&") && order.contains("&PayNum=12&"));

        // the overloads with a level reach the same page
        Q1PlatformSDK.pay(1, 2, "s1", 8, "r1", "o1", "ext", null);
        Console.settle();
        assertEquals("¥ 8", ((TextView) Console.find("q1_pay_money")).getText().toString());
    }
}
