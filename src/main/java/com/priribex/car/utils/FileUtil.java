/*
 * Returns the app-specific external pictures directory, creating it and any missing parents first.
 */
package com.priribex.car.utils;

import android.os.Environment;

import com.priribex.car.App;

import java.io.File;

public class FileUtil {

    //应用的图片目录（已存在）
    public static File getImgFileDir() {
        File dir = App.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
