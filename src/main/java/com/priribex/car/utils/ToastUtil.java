/*
 * Shows short toasts on the App context one at a time. Each call cancels the toast kept in sToast
 * before showing its own, so rapid calls replace one another instead of queueing.
 */
package com.priribex.car.utils;

import android.widget.Toast;

import com.priribex.car.App;

public class ToastUtil {

    private static Toast sToast;

    public static void showShortToast(String msg) {
        if (sToast != null) sToast.cancel();
        sToast = Toast.makeText(App.getApp(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void noNetAvailable() {
        showShortToast("网络不可用");
    }

    public static void faultPhone() {
        showShortToast("手机号码格式不正确");
    }

    public static void noNAR() {
        showShortToast("请求失败,请稍后重试");
    }
}
