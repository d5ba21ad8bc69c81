/*
 * Restarts the app from its start screen, or tells the user a permission was denied and offers a
 * jump to the app's system settings page. Both paths can end by finishing every activity tracked
 * by ActivityUtil.
 */
package com.priribex.car.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.priribex.car.ui.StartActivity;
import com.priribex.car.view.OrdinaryDialog;

public class CommonUtil {

    //从启动页重新打开应用
    public static void restartAPP(Activity activity) {
        Intent intent = new Intent(activity, StartActivity.class);
        // NEW_TASK with CLEAR_TASK starts the start screen in a fresh task; finishAll then closes
        // the tracked activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        ActivityUtil.finishAll();
    }

    public static void showDeniedPermissionDialog(Activity activity, String permission) {
        // Shows the same dialog, but closing it does not exit the app.
        showDeniedPermissionDialog(activity, permission, false);
    }

    /**
     * 提示权限被拒绝，可前往应用设置授权；isExit为true时关闭对话框即退出应用
     */
    public static void showDeniedPermissionDialog(final Activity activity, String permission, final boolean isExit) {
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(activity)
                .setMessage1(String.format("需要授权【%s】权限", permission))
                .setMessage2("您是否需要去应用管理进行设置？")
                .showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Opens this app's details page in system settings, identified by its package
                // name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                dialog.dismiss();
                // With isExit set, both buttons finish all tracked activities, so the app ends
                // either way.
                if (isExit) ActivityUtil.finishAll();
            }
        });
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                if (isExit) ActivityUtil.finishAll();
            }
        });
    }
}
