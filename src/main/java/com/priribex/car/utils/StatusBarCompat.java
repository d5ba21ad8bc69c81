/*
 * Sets the status bar colour; setStatusBarColor exists only from API 21, so older devices keep
 * their default colour.
 */
package com.priribex.car.utils;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    //设置状态栏颜色（5.0及以上）
    public static void compat(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
