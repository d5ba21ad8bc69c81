/*
 * Writes a bitmap to a new JPEG file in the given directory and returns the file's path.
 */
package com.priribex.car.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 把图片保存为JPG，返回文件路径，失败时返回null
     */
    public static String savePhotoJPG(Bitmap bitmap, String dir) {
        // The file name is the current time in milliseconds plus .jpg; quality 100 is the highest
        // JPEG setting.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
