/*
 * Changes the user's password after local checks. aboutConfirm reads the old, new and confirm
 * fields and runs a chain of checks where the first failure shows a toast and stops. isPassword
 * verifies the old password against the MD5 hash stored in the local user table. If every check
 * passes, the MD5 of the new password is posted with the user id. On a success code the same hash
 * is written to the local table and to the user held by App before the screen closes, so later
 * checks compare against the new password.
 */
package com.priribex.car.ui.personal.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private Button mConfirm;
    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security_updatepassword);
        initView();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_updatePassword_back);
        mConfirm = (Button) findViewById(R.id.btn_updatePassword_confirm);
        mOldPwd = (EditText) findViewById(R.id.et_updatePwd_oldPwd);
        mNewPwd = (EditText) findViewById(R.id.et_updatePwd_newPwd);
        mConfirmPwd = (EditText) findViewById(R.id.et_updatePwd_confirmPwd);

    }

    @Override
    public void onClick(View v) {
        if (v != null) {

            switch (v.getId()) {
                case R.id.iv_updatePassword_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.btn_updatePassword_confirm:
                    aboutConfirm();
                    break;
            }
        }
    }

    private void aboutConfirm() {
        // The fields are not trimmed, so spaces count as password characters.
        String oldPwd = mOldPwd.getText().toString();
        String newPwd = mNewPwd.getText().toString();
        String confirmPwd = mConfirmPwd.getText().toString();

        // Order matters: the old password is checked against the stored hash before the new fields
        // are looked at, so a wrong old password is reported even when the new fields are empty.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showShortToast("请输入旧密码");
        } else if (!isPassword(oldPwd)) {
            ToastUtil.showShortToast("旧密码不正确");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showShortToast("请输入新密码");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showShortToast("请再次输入密码");
        } else if (newPwd.length() < 6) {
            ToastUtil.showShortToast("密码长度不够，提示：长度应在6~13之间");
        } else if (oldPwd.compareTo(newPwd) == 0) {
            ToastUtil.showShortToast("新密码不能与旧密码一致");
        } else if (newPwd.compareTo(confirmPwd) != 0) {
            ToastUtil.showShortToast("新密码与确认密码不一致");
        } else {
            final ProgressDialog dialog = ProgressDialog.show(this, null, "密码修改中......");
            // The request is tagged with this activity and given a connect timeout of 5000; only
            // the MD5 of the new password is sent, not the typed text.
            PostRequest request = OkHttpUtils.post(NetConfig.PERSONAL_UPDATE);
            request.tag(this)
                    .connTimeOut(5000)
                    .params("us_id", App.getApp().getUserEntity().get_id())
                    .params("us_pass", StringUtil.getStringMD5(newPwd))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // The dialog is dismissed before parsing, so it closes on every
                            // success callback, even when the body fails to parse or the code
                            // matches neither branch.
                            dialog.dismiss();
                            if (response.isSuccessful()) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    int code = json.getInt("code");

                                    if (NetConfig.REQUEST_OK == code) {
                                        ToastUtil.showShortToast("修改成功");
                                        // The local row is read, updated and closed in turn, and
                                        // then the in-memory user gets the same hash. Both copies
                                        // must match because isPassword reads the table the next
                                        // time the password is changed.
                                        UserDao userDao = new UserDao(UpdatePasswordActivity.this);
                                        UserEntity userEntity = userDao.userLogin();
                                        userEntity.setPass(StringUtil.getStringMD5(newPwd));
                                        userDao.upDate(userEntity);
                                        userDao.closeDB();
                                        App.getApp().getUserEntity().setPass(userEntity.getPass());
                                        JumpUtil.newInstance().finishRightTrans(UpdatePasswordActivity.this);
                                    } else if (400 == code) {
                                        ToastUtil.showShortToast("修改失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showShortToast("修改失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.noNAR();
                            dialog.dismiss();
                    }
                    });
        }
    }

    /**
     * Returns true only when the MD5 of the typed password is non-empty and equals the password
     * stored for the user that UserDao.userLogin returns; the database is closed before the
     * comparison.
     */
    private boolean isPassword(String oldPwd) {
        String md5Pwd = StringUtil.getStringMD5(oldPwd);
        UserDao userDao = new UserDao(this);
        UserEntity userEntity = userDao.userLogin();
        String us_pass = userEntity.getPass();
        userDao.closeDB();
        return !TextUtils.isEmpty(md5Pwd) && us_pass.equals(md5Pwd);
    }
}
