/*
 * Two helpers: one saves a bitmap to a path as JPEG, the other asks the system to uninstall the
 * older package.
 */
package com.zalvenix.wificam.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 旧版应用的包名，新版安装后提示卸载
     */
    private static final String OLD_PACKAGE_NAME = "com.zalvenix.tf023";

    /**
     * 保存图片为JPEG，成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps the most detail. The method returns whatever compress reports, and
            // closing the stream in finally does not change that result even when close fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + path, e);
            // A path that cannot be opened, such as one in a missing folder, ends here as false.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveBitmap: " + path, e);
                }
            }
        }
    }

    /**
     * 请求系统卸载旧版应用
     */
    public static void uninstallApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + OLD_PACKAGE_NAME));
        // The flag lets a context that is not an activity start the system's uninstall prompt.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
