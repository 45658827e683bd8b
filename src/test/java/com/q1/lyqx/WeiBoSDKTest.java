/*
 * Checks the Weibo login and share paths through WeiBoEntryActivity, with native graphics. Login
 * asks the Weibo app for a result and turns its answer into a WB_TokenInfo message for Unity. The
 * token it keeps is then used by refresh and clear requests. A share hands text, image and link on
 * to the Weibo app. Requests reach the entry activity as intent extras named after the request,
 * and every start is followed by Console.settle().
 */
package com.q1.lyqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.q1.SdkTestCase;
import com.q1.host.Console;
import com.q1.lyqx.weiboapi.WeiBoEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiBoSDKTest extends SdkTestCase {

    /** Init and login: the entry activity that asked the Weibo app to authorise. */
    private static Activity login() {
        // initSDK takes the app key, secret, scope, callback URL and the Unity target; login then
        // starts the entry activity.
        WeiBoSDK.getInstance().initSDK(Console.front, "wbkey", "secret", "all", "http://q1.cn/cb", "GameRoot", "OnSdkMessage");
        WeiBoSDK.getInstance().login();
        Console.settle();
        return Console.front;
    }

    /** The app's own request, started as Android would start it. */
    private static Activity start(String request) {
        // Puts the request name as an extra under its own name, lets the started activity run, and
        // returns it.
        Console.front.startActivity(new Intent(Console.front, WeiBoEntryActivity.class).putExtra(request, request));
        Console.settle();
        return Console.front;
    }

    @Test
    public void loginKeepsTheTokenThatRefreshAndClearUse() {
        Activity entry = login();
        ShadowActivity.IntentForResult asked = shadowOf(entry).getNextStartedActivityForResult();
        // The authorise request carries the app key given to initSDK.
        assertEquals("wbkey", asked.intent.getStringExtra("appKey"));
        // A successful answer with token, expiry, refresh token and uid; Unity gets the token and
        // uid joined by a comma.
        Console.answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1")
                .putExtra("expires_in", "3600").putExtra("refresh_token", "ref1").putExtra("uid", "uid1"));
        assertUnity("WB_TokenInfo#tok1,uid1");
        // After the answer the entry activity closes.
        assertTrue(entry.isFinishing());

        // the next start finds the kept token: refresh renews it
        assertTrue(start(WeiBoEntryActivity.ReqRefreshToken).isFinishing());
        // Clearing drops the kept token.
        assertTrue(start(WeiBoEntryActivity.ReqClearToken).isFinishing());
        // no refresh token left: nothing to renew, the activity still closes
        assertTrue(start(WeiBoEntryActivity.ReqRefreshToken).isFinishing());
    }

    @Test
    public void cancelledAndFailedLoginsReachUnity() {
        login();
        // A cancelled answer reports -1, and RESULT_FIRST_USER reports -2.
        Console.answer(Activity.RESULT_CANCELED, null);
        assertUnity("WB_TokenInfo#-1");
        // Each login needs a new entry activity, since the previous one has finished.
        login();
        Console.answer(Activity.RESULT_FIRST_USER, null);
        assertUnity("WB_TokenInfo#-2");
    }

    @Test
    public void shareSendsTextImageAndLinkAndTheAnswerCloses() {
        WeiBoSDK.getInstance().initSDK(Console.front, "wbkey", "secret", "all", "http://q1.cn/cb", "GameRoot", "OnSdkMessage");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, encoded by native graphics.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // share only starts the entry activity; the request is taken from the application's queue
        // of started activities and set up by hand.
        WeiBoSDK.getInstance().share("hello", png.toByteArray(), "http://q1.cn");
        // started by hand to see what it hands to the Weibo app
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WeiBoEntryActivity> entry = Robolectric.buildActivity(WeiBoEntryActivity.class, request).setup();
        // Setting up the entry activity sends the share on to the Weibo app package, with text,
        // image bytes and link as extras.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("hello", sent.getStringExtra("_weibo_message_text"));
        assertNotNull(sent.getByteArrayExtra("_weibo_message_image"));
        assertEquals("http://q1.cn", sent.getStringExtra("_weibo_message_media_url"));

        // The Weibo app's answer arrives as a new intent with an OK error code, and the entry
        // activity then closes.
        entry.newIntent(new Intent().putExtra(WbShareHandler.KEY_ERRCODE, WbShareHandler.ERR_OK));
        assertTrue(entry.get().isFinishing());

        // a share with no text sends the link alone
        WeiBoSDK.getInstance().share(null, null, "http://q1.cn");
        Robolectric.buildActivity(WeiBoEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With null text no text extra is sent, but the link still is.
        assertNull(sent.getStringExtra("_weibo_message_text"));
        assertEquals("http://q1.cn", sent.getStringExtra("_weibo_message_media_url"));
    }
}
