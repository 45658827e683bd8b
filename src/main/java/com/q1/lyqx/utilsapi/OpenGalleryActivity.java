/*
 * Lets Unity pick an image from the device gallery and get its file path back. onCreate stores the
 * target GameObject name and handler method from the launching intent's extras, then starts the
 * system image picker. onActivityResult resolves the returned Uri to a path with getImagePath,
 * sends it to that GameObject through UnityPlayer.UnitySendMessage, and closes the activity.
 * SaveBitmap writes a bitmap as a JPEG into the DCIM directory and is not called by the other
 * methods here.
 */
package com.q1.lyqx.utilsapi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description 打开相册activity
 */
public class OpenGalleryActivity extends Activity {
    // 日志标签
    private static final String TAG = "com.q1.hn.UtilsSDK";

    /**
     * The caller sets these extra keys on the launching intent. onCreate copies their string
     * values into gameObjName and handleFunc, which stay null when an extra is absent.
     */
    public static final String GAMEOBJECT_NAME = "gameObjName";  //GameObject名字的extra键
    public static final String HANDLE_NAME = "handleFunc";
    public static final int PHOTOHRAPH = 2; // 拍照
    public static final int PHOTO_REQUEST_CODE = 1; // 请求码

    // 回调参数
    private String gameObjName; //GameObject名字
    private String handleFunc;  //回调的处理函数

    /*获取图片路径*/
    private String getImagePath(Uri uri) {
        String value = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                value = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                value = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // The "_data" column holds the file path behind a content Uri; if the cursor is
                // null or has no row the method returns null.
                String[] proj = {"_data"};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            }
        }
        return value;
    }

    /**
     * 保存bitmap到本地
     */
    public void SaveBitmap(Bitmap mBitmap) throws IOException {
        // Files are named by the current time in milliseconds, so a call at 1000 ms writes
        // /mnt/sdcard/DCIM//1000.jpg, because the directory string already ends in a slash. Only a
        // failure to open the stream is rethrown; flush and close failures are just printed.
        FileOutputStream fos = null;
        File file = null;
        try {
            String savePicPath = "/mnt/sdcard/DCIM/";
            file = new File(savePicPath);

            if (!file.exists()) {
                file.mkdirs();
            }

            String fileName = System.currentTimeMillis() + ".jpg";
            String filePath = savePicPath + "/" + fileName;
            fos = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "相册：onActivityResult ");

        // RESULT_CANCELED is 0, as the log text says. requestCode is not checked, so any result
        // that reaches this method is treated as the gallery pick.
        if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "相册：onActivityResult resultCode == 0 ");
            finish();
        } else {
            Log.d(TAG, "相册：相册");

            // With a non-zero result but no data, no message goes to Unity and the activity
            // closes, as on a cancelled pick.
            if (data == null) {
                Log.d(TAG, "相册：相册数据为空");
                finish();
            } else {

                Uri uri = data.getData();
                String str = getImagePath(uri);
                Log.d(TAG, "相册：调用回调" + gameObjName + "  " + handleFunc + "  " + str);
                // str can be null when no path could be resolved, and the message is still sent
                // with it.
                UnityPlayer.UnitySendMessage(gameObjName, handleFunc, str);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "相册：OpenGalleryActivity onCreate");

        Intent intent = getIntent();

        if (intent.hasExtra(GAMEOBJECT_NAME)) {
            gameObjName = intent.getStringExtra(GAMEOBJECT_NAME);
            Log.d(TAG, "相册：onCreate 有gameObjName:" + gameObjName);
        }

        if (intent.hasExtra(HANDLE_NAME)) {
            handleFunc = intent.getStringExtra(HANDLE_NAME);
            Log.d(TAG, "相册：onCreate  有handleFunc:" + handleFunc);
        }

        // 打开相册选择图片
        Intent imageIntent = new Intent(Intent.ACTION_PICK, null);
        // Picking from the external images content Uri makes the picker return a content Uri,
        // which getImagePath resolves through the _data column.
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Log.d(TAG, "相册：打开 imageIntent");
        // The pick result arrives in onActivityResult, which finishes this activity on every
        // branch.
        startActivityForResult(imageIntent, PHOTO_REQUEST_CODE);

    }

}
