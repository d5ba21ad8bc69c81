/*
 * Draws the activity's decor view into a bitmap and can save it as a JPEG in the app's pictures
 * directory.
 */
package com.priribex.car.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShotUtils {

    //截取当前页面，页面未布局时返回null
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        // ARGB_8888 uses 4 bytes per pixel, so 1080×1920 takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    //截图并保存到应用的图片目录
    public static boolean shotBitmap(Activity activity) {
        Bitmap bitmap = takeScreenShot(activity);
        // False when the view is not laid out or the file could not be written.
        return bitmap != null && ImageUtil.savePhotoJPG(bitmap, FileUtil.getImgFileDir().getAbsolutePath()) != null;
    }
}
