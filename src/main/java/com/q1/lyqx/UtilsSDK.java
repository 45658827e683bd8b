/*
 * Static helpers a game layer calls on Android: they PNG-encode bitmaps to bytes, show toasts,
 * read the process's private dirty memory, report the default locale, launch OpenGalleryActivity
 * with callback names, and write JPEG files under the public Pictures/Q1 folder. The three
 * saveImageToGallery overloads all lead into the Bitmap version. That version writes the file,
 * inserts the image into MediaStore, recycles the bitmap and broadcasts a media-scan request for
 * the new file. Calls share no state apart from the log tag.
 */
package com.q1.lyqx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.q1.lyqx.utilsapi.OpenGalleryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class UtilsSDK {

    private final static String TAG = "com.q1.hn.UtilsSDK";

    private static final int PHOTO_REQUEST_CODE = 0x01;

    /**
     * Encodes as PNG at quality 100 into an in-memory stream; PNG is lossless, so Android ignores
     * the quality value. When needRecycle is true the bitmap is recycled after encoding, so the
     * caller must not draw or reuse it afterward.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] bytes;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static void exitApp() {
        // Ends the whole process with status 0.
        System.exit(0);
    }

    public static void flowText(Context mainActivity, String text) {
        // Shows a short toast. Toast.makeText needs a thread with a Looper, so callers normally
        // run this on the UI thread.
        Toast.makeText(mainActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取当前app的使用内存
     * @param context 上下文对象
     * @return 当前app的使用内存，失败时返回-1
     */
    public static float getAppMemory(Activity context) {
        // -1 stays as the result whenever any step below throws.
        float totalMemory = -1f;
        try {
            int cPID = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] myMem = am.getProcessMemoryInfo(new int[]{cPID});
            // Private dirty size is reported in kilobytes, so dividing by 1024 gives megabytes;
            // for example, 51200 kB becomes 50.0.
            totalMemory = myMem[0].getTotalPrivateDirty()/1024f;
        } catch (Exception ex) {
            Log.e(TAG, "GetAppMemory: error is " + ex.toString());
        }
        return totalMemory;
    }


    public static String getLanguage() {
        // 获取当前语言的地区名 如中国为 zh_CN 美国为 en_US
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    public static void openGallery(Activity context, String gameObjName, String handleFunc){
        Log.d(TAG, "相册：openGallery"+gameObjName+"   "+handleFunc);
        // The callback names travel as the extras gameObjName and handleFunc. startActivity
        // returns at once, so this method reports nothing back itself.
        Intent intent = new Intent(context, OpenGalleryActivity.class);
        intent.putExtra("gameObjName", gameObjName);
        intent.putExtra("handleFunc", handleFunc);
        Log.d(TAG, "相册：context.startActivity(intent); 开始");
        context.startActivity(intent);
        Log.d(TAG, "相册：context.startActivity(intent); 结束");
    }

    /**
     * 保存图片到本地相册
     * @param context 上下文对象
     * @param bmp 要保存的图
     * @param picName 保存的图片名称
     * @return 是否保存成功
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String picName) {
        if (bmp == null) {
            return false;
        }
        // Builds <external storage>/Pictures/Q1; mkdirs below creates any missing parent folders,
        // and its result is not checked.
        String path = Environment.getExternalStorageDirectory() + java.io.File.separator +
                Environment.DIRECTORY_PICTURES + java.io.File.separator + "Q1";   // 获取系统内的应用中 Pictures下的路径
        File pictureDir = new File(path);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        // 创建一个文件
        File file = null;
        FileOutputStream out = null;
        String imgPath = null;
        try
        {
            // The name always gets a .jpg suffix, and the output stream overwrites any existing
            // file with the same name.
            file = new File(path+java.io.File.separator, picName + ".jpg");
            imgPath = file.toString();
            out = new FileOutputStream(imgPath);    // 创建文件输出流
            if (out != null)
            {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out); //保存图片
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "saveImageToGallery: 保存到相册失败！"+e.toString() );
            // Clearing file marks the write as failed for the check further down, while the
            // finally block still closes the stream.
            file = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "saveImageToGallery: 保存到相册失败！"+e.toString());
            }
        }

        // The MediaStore insert runs before the failure check, and the bitmap is recycled right
        // after, so callers cannot reuse bmp once this method returns.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, imgPath, null);
        bmp.recycle();   //回收bitmap空间
        // file is null when the file could not be written.
        if (file == null) {
            Log.e(TAG, "saveImageToGallery: 保存到相册失败！");
            return false;
        }

        // 通知媒体扫描刷新该文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  //创建广播
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        Log.i(TAG, "saveImageToGallery: file uri is "+uri.toString());
        return true;
    }

    public static boolean saveImageToGallery(Context context, String imgPath, String picName) {
        // decodeFile returns null when the path cannot be read or decoded, and the Bitmap overload
        // turns that null into false.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        return saveImageToGallery(context, bmp, picName);
    }

    public static boolean saveImageToGallery(Context context, byte[] byteArray, String picName) {
        // Decodes the whole array; undecodable data yields null and a false result without
        // touching storage.
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        if (bmp != null) {
            return saveImageToGallery(context, bmp, picName);
        } else {
            return false;
        }
    }
}
