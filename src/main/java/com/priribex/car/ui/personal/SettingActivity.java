/*
 * Settings screen that shows the cache size and version name and routes taps to cache clearing,
 * account security, feedback, a dial-out to a service number, the about page and logout. Logout
 * asks for confirmation, clears the app's login flag and, when a user entity exists, marks the
 * local user record as logged out before posting an exit request with a progress dialog shown.
 * Both the success and error callbacks of that request close every activity and open the login
 * screen, so logout finishes locally even if the server call fails. Requests tagged with this
 * activity are cancelled in onDestroy.
 */
package com.priribex.car.ui.personal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.ui.personal.setting.AboutUsActivity;
import com.priribex.car.ui.personal.setting.FeedbackActivity;
import com.priribex.car.ui.personal.setting.SecurityActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.DataCleanManager;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mClearCache;
    private RelativeLayout mAccountSecurity;
    private RelativeLayout mFeedback;
    private RelativeLayout mServerPhone;
    private RelativeLayout mAboutUs;
    private TextView mCache;
    private TextView mVersionId;
    private TextView mExitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mExitLogin.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mServerPhone.setOnClickListener(this);
        mAccountSecurity.setOnClickListener(this);
    }

    private void initData() {
        try {
            // Both labels are set in one try block, so if computing the cache size throws, the
            // version label is not set either.
            mCache.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()));
            mVersionId.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_setting_back);
        mClearCache = (RelativeLayout) findViewById(R.id.rl_setting_clearCache);
        mAccountSecurity = (RelativeLayout) findViewById(R.id.rl_setting_accountSecurity);
        mFeedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
        mServerPhone = (RelativeLayout) findViewById(R.id.rl_setting_serverPhone);
        mAboutUs = (RelativeLayout) findViewById(R.id.rl_setting_aboutUs);
        mCache = (TextView) findViewById(R.id.tv_setting_cache);
        mVersionId = (TextView) findViewById(R.id.tv_setting_versionId);
        mExitLogin = (TextView) findViewById(R.id.tv_setting_exitLogin);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_setting_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.rl_setting_clearCache:
                aboutClearCache();
                break;
            case R.id.rl_setting_accountSecurity:
                aboutAccountSecurity();
                break;
            case R.id.rl_setting_feedback:
                JumpUtil.newInstance().jumpRight(this, FeedbackActivity.class);
                break;
            case R.id.rl_setting_serverPhone:
                aboutServerPhone();
                break;
            case R.id.rl_setting_aboutUs:
                JumpUtil.newInstance().jumpRight(this, AboutUsActivity.class);
                break;
            case R.id.tv_setting_exitLogin:
                aboutExitLogin();
                break;
        }
    }

    private void aboutClearCache() {
        // The dialog is shown first and its buttons get their listeners afterwards.
        final OrdinaryDialog ordinaryDialog = OrdinaryDialog.newInstance(SettingActivity.this).setMessage1("是否清除本地缓存！").showDialog();
        ordinaryDialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                ordinaryDialog.dismiss();
                DataCleanManager.clearAllCache(getApplicationContext());
                ToastUtil.showShortToast("清除成功！");
                // After clearing, the label is blanked instead of showing a recalculated size.
                mCache.setText("");
            }
        });
        ordinaryDialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                ordinaryDialog.dismiss();
            }
        });
    }

    private void aboutAccountSecurity() {
        JumpUtil.newInstance().jumpRight(this, SecurityActivity.class);
    }

    private void aboutServerPhone() {
        // On grant, ACTION_DIAL opens the dialer with the number filled in, and the user still has
        // to start the call.
        requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new PermissionListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:05550100000"));
                startActivity(intent);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // On denial, offers to open this app's system settings page so the permission can
                // be granted there.
                final OrdinaryDialog settingPermission = OrdinaryDialog.newInstance(SettingActivity.this).setMessage1(" 需要授权【电话】权限").setMessage2("您是否需要去应用管理进行设置？").showDialog();
                settingPermission.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        startActivity(getAppDetailSettingIntent());
                        settingPermission.dismiss();
                    }
                });
                settingPermission.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        settingPermission.dismiss();
                    }
                });

            }
        });
    }

    /**
     * On Gingerbread and above, uses the application-details settings action with a package: URI.
     * On Froyo and below, it targets the settings app's installed-app-details screen by class name
     * and passes the package name as an extra. NEW_TASK is added in both cases.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    private void aboutExitLogin() {
        final OrdinaryDialog exitLoginDialog = OrdinaryDialog.newInstance(this).setMessage1("是否确定退出登录？").showDialog();
        exitLoginDialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Logout starts before the confirmation dialog is dismissed.
                aboutQuit();
                exitLoginDialog.dismiss();
            }
        });
        exitLoginDialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                exitLoginDialog.dismiss();
            }
        });
    }

    private void aboutQuit() {
        // Cleared first, so the app is marked logged out even when no user entity exists and the
        // code jumps straight to login.
        App.getApp().setLogin(false);
        UserEntity userEntity = App.getApp().getUserEntity();
        if (userEntity != null) {
            aboutQuitHttp(userEntity);
        } else {
            jumpToLogin();
        }
    }

    private void aboutQuitHttp(UserEntity userEntity) {
        // The local record is marked logged out before the request is sent, so local state changes
        // whether or not the server call succeeds.
        aboutExitedOperation(userEntity);
        final ProgressDialog exitingDialog = ProgressDialog.show(this, null, "正在退出...");
        exit(userEntity, exitingDialog);
    }

    private void exit(UserEntity userEntity, final ProgressDialog exitingDialog) {
        // Sends the user id together with the app's registration ID as us_marking.
        OkHttpUtils.post(NetConfig.EXIT_LOGIN).tag(this).params("us_id", userEntity.get_id()).
                params("us_marking", App.getApp().getRegistrationID()).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Success and error take the same path, so the user always lands on the login
                // screen.
                jumpToLogin();
                // Dismisses the progress dialog only if it is still showing.
                if (exitingDialog.isShowing()) {
                    exitingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                jumpToLogin();
                if (exitingDialog.isShowing()) {
                    exitingDialog.dismiss();
                }
            }
        });
    }

    private void aboutExitedOperation(UserEntity userEntity) {
        userEntity.setLogin(UserEntity.FALSE);
        UserDao dao = new UserDao(SettingActivity.this);
        dao.upDate(userEntity);
        dao.closeDB();
    }

    private void jumpToLogin() {
        // Every tracked activity is finished first; the login screen is then started from this
        // activity.
        ActivityUtil.finishAll();
        JumpUtil.newInstance().jumpLeft(SettingActivity.this, LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending exit request tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
