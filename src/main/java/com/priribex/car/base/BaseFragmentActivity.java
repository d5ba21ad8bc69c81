/*
 * Base activity that tints the status bar and tracks itself in ActivityUtil's activity registry
 * from onCreate to onDestroy. Each onStart first runs two one-shot prompts driven by
 * SharedPreferences flags. versions() offers a market update when the installed version name
 * differs from a stored one, and report() shows a stored two-part message. An optional
 * storage-permission check can then restart the app. Both prompts build their dialogs on
 * ActivityUtil.getTopActivity(), so they depend on the registry filled by addActivity.
 */
package com.priribex.car.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.ui.StartActivity;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.CommonUtil;
import com.priribex.car.utils.StatusBarCompat;
import com.priribex.car.view.OrdinaryDialog;

/**
 * 基类fragmentActivity
 */

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.status_bar_color));
        // Registers this activity so getTopActivity() can return it; the matching removeActivity
        // call is in onDestroy.
        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onStart() {
        // Both prompts run on every onStart of every subclass, before super.onStart(). The stored
        // flags are what keep each dialog from reappearing.
        versions();
        report();
        // The app-wide flag switches the permission check on; when it is off, only the two prompts
        // run.
        if (App.getApp().getIsTestPermission()) {
            int check = ContextCompat.checkSelfPermission(
                    BaseFragmentActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Anything other than PERMISSION_GRANTED means write storage access is not granted.
            // Unless StartActivity is on top, the app restarts from the top activity. The flag is
            // cleared first, so the restart happens only once.
            if (check != PackageManager.PERMISSION_GRANTED) {
                Activity activity = ActivityUtil.getTopActivity();
                if (!(activity instanceof StartActivity)) {
                    App.getApp().setIsTestPermission(false);
                    CommonUtil.restartAPP(activity);
                    // super.onStart() is still called on the early-return path, because Android
                    // throws SuperNotCalledException if an activity's onStart skips it.
                    super.onStart();
                    return;
                }
            }
        }
        super.onStart();
    }


    /********
     * 检查更新
     **************/
    private void versions() {
        // versions() reads "content" from the "GenXin" file; report() reads its own from "JuBao".
        SharedPreferences genxin = getSharedPreferences("GenXin", MODE_PRIVATE);
        String content = genxin.getString("content", "");
        try {
            // getVersionName() can throw if the package lookup fails, and the catch below logs
            // that. Example: installed "1.0", stored "1.1", so the strings differ and the dialog
            // reads "有新的版本1.1". An equal string shows nothing.
            if (!getVersionName().equals(content)) {
                final SharedPreferences.Editor edit = genxin.edit();
                // isGenXin is only read and cleared here. Without it set, a version mismatch alone
                // shows no dialog.
                if (genxin.getBoolean("isGenXin", false)) {
                    final OrdinaryDialog dialog = OrdinaryDialog.newInstance(ActivityUtil.getTopActivity())
                            .setMessage1(String.format("有新的版本%s", content))
                            .setMessage2("是否前去应用市场更新！")
                            .showDialog();
                    // The Yes button opens the market and then dismisses. The No button only
                    // dismisses.
                    dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            jumpToMarket();
                            dialog.dismiss();
                        }
                    });
                    // The flag is cleared as soon as the dialog is shown, whatever button is
                    // pressed, so the prompt appears once per time the flag is set.
                    edit.putBoolean("isGenXin", false);
                    edit.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store page for the app's package id. FLAG_ACTIVITY_NEW_TASK puts the store in its
     * own task, started from whichever activity is on top.
     */
    private void jumpToMarket() {
        Uri uri = Uri.parse("market://details?id=com.priribex.car");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtil.getTopActivity().startActivity(intent);
    }

    /**
     * Reads the versionName of the package that owns the top activity, which is this app's own
     * package.
     */
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = ActivityUtil.getTopActivity().getPackageManager();
        //获取顶层Activity所在包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(ActivityUtil.getTopActivity().getPackageName(), 0);
        return packInfo.versionName;
    }


    /********
     * 举报管理员消息
     **************/
    private void report() {
        //SharedPreferences 本地存储举报功能的信息
        SharedPreferences reportPen = getSharedPreferences("JuBao", MODE_PRIVATE);
        //取出数据
        String reContent = reportPen.getString("content", "");
        SharedPreferences.Editor reEdit = reportPen.edit();
        // The stored content is expected as "title,body" separated by commas. For "A,B", message1
        // gets "A" and message2 gets "B", and any further pieces are ignored.
        if (reportPen.getBoolean("isJuBao", false)) {
            final String[] strsReport = reContent.split(",");
            final OrdinaryDialog dialog = OrdinaryDialog.newInstance(ActivityUtil.getTopActivity())
                    .setMessage1(strsReport[0])
                    .setMessage2(strsReport[1])
                    .showDialog();
            dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    dialog.dismiss();
                }
            });
            dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    dialog.dismiss();
                }
            });
            // As in versions(), clearing isJuBao right after showing makes each stored message
            // appear once.
            reEdit.putBoolean("isJuBao", false);
            reEdit.apply();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy() so the registry no longer returns a finishing
        // activity as the top one.
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }
}
