/*
 * Exercises UtilsSDK helpers against a launched MainActivity: memory use, the language tag,
 * toasts, picking from the gallery through OpenGalleryActivity, and saving JPEGs to the gallery
 * from a Bitmap, from encoded bytes or from a file path. Native graphics mode makes bitmaps really
 * encode and decode, and a shadowed ActivityManager fixes the memory figure the helpers read. Each
 * test gets a fresh activity from launch(), and what is sent to Unity is read back from
 * UnityPlayer's log.
 */
package com.q1.lyqx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;

import com.q1.host.Console;
import com.q1.lyqx.utilsapi.OpenGalleryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UtilsSDKTest.MemoryShadow.class)
public class UtilsSDKTest {

    /** The process's memory as the system would report it: 51200 KB private dirty. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // getAppMemory turns these 51200 KB into 50, that is 51200 / 1024 MB.
            info.dalvikPrivateDirty = 51200;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A small 4x4 image with one solid colour, enough to encode for real.
     */
    private static Bitmap bitmap() {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        return bmp;
    }

    @Test
    public void memoryLanguageAndToast() {
        assertEquals(50f, UtilsSDK.getAppMemory(activity), 0f);
        // The language is built from the default locale: Locale.CHINA gives language and country
        // joined by an underscore, zh_CN.
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh_CN", UtilsSDK.getLanguage());
        // flowText shows its text as a toast, and it is the first toast shown.
        UtilsSDK.flowText(activity, "已复制");
        assertEquals("已复制", Console.toastText(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0)));
    }

    @Test
    public void openGalleryAnswersThePickedPathOrNothingWhenCancelled() {
        // Picks twice with the same intent, accepted and then cancelled; only the accepted pass
        // reaches Unity, so exactly one message is expected at the end.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            UtilsSDK.openGallery(activity, "GameRoot", "OnPicked");
            Console.settle();
            OpenGalleryActivity gallery = (OpenGalleryActivity) Console.front;
            // The gallery activity asks the system for a result with an ACTION_PICK request.
            assertEquals(Intent.ACTION_PICK, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
            // Console.answer hands the result to the front activity; a file URI gives its path
            // straight away.
            Console.answer(result, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
            // The gallery closes itself whether the pick was accepted or cancelled.
            assertTrue(gallery.isFinishing());
        }
        assertEquals(Arrays.asList("GameRoot.OnPicked: /sdcard/DCIM/a.jpg"), unity());
    }

    @Test
    public void aPickWithNoFileBehindItClosesTheGallery() {
        Uri picked = Uri.parse("content://com.q1.test.photos/7");
        // A content URI whose cursor has the _data column but no row, so there is no path to
        // report.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Arrays.asList("_data"));
        shadowOf(activity.getContentResolver()).setCursor(picked, noRow);
        UtilsSDK.openGallery(activity, "GameRoot", "OnPicked");
        Console.settle();
        OpenGalleryActivity gallery = (OpenGalleryActivity) Console.front;
        Console.answer(Activity.RESULT_OK, new Intent().setData(picked));
        // Nothing reaches Unity, yet the gallery still closes and the empty cursor is closed.
        assertTrue(gallery.isFinishing());
        assertTrue(noRow.getCloseWasCalled());
    }

    @Test
    public void saveImageToGalleryFromBitmapPathOrBytes() throws Exception {
        // Saved images land as <name>.jpg under Pictures/Q1 on external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Q1");
        assertTrue(UtilsSDK.saveImageToGallery(activity, bitmap(), "a"));
        assertTrue(new File(folder, "a.jpg").length() > 0);

        byte[] png = UtilsSDK.bmpToByteArray(bitmap(), true);
        // The encoded bytes begin with the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // The PNG bytes are decoded again and stored as a JPEG under the given name.
        assertTrue(UtilsSDK.saveImageToGallery(activity, png, "b"));
        assertTrue(new File(folder, "b.jpg").length() > 0);

        File source = File.createTempFile("src", ".png");
        FileOutputStream out = new FileOutputStream(source);
        out.write(png);
        out.close();
        // A file path is read and decoded the same way as bytes.
        assertTrue(UtilsSDK.saveImageToGallery(activity, source.getPath(), "c"));
        assertTrue(new File(folder, "c.jpg").length() > 0);

        // A missing file and bytes that do not decode both return false, and no file is written.
        assertFalse(UtilsSDK.saveImageToGallery(activity, "/no/such.png", "d"));
        assertFalse(UtilsSDK.saveImageToGallery(activity, "not an image".getBytes(), "e"));
        assertFalse(new File(folder, "d.jpg").exists());
    }

    /**
     * Unity messages in the order they were sent, each written as "<object>.<method>: <text>".
     */
    private static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
