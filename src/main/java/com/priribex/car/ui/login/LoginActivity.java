/*
 * Login screen: it checks the phone number and posts it with the MD5-hashed password and the push
 * registration id. On success it saves the user through saveUser, opens MainActivity and finishes.
 * The other controls open FaceActivity to register, VerifyActivity with true for fast login or
 * false for a forgotten password, and ServiceContract for the rules. saveUser is static, so any
 * context can store a server user object the same way. Pressing back twice within two seconds
 * closes all activities and exits the process.
 */
package com.priribex.car.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;


public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mRegister;
    private TextView mFastLogin;
    private EditText mPhone;
    private EditText mPass;
    private ImageView mIsShow;
    private TextView mSubmit;
    /**
     * True means the next tap on the eye icon reveals the password; showPass flips it after each
     * tap.
     */
    private Boolean isShow = true;
    private TextView mForget;
    /**
     * Time of the last back press; starting at 0 makes the first press always count as the first
     * of a pair.
     */
    private long firstTime = 0;
    private TextView mRules;

    public static LoginActivity newInstance() {
        return new LoginActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_log);
        initView();
        setListener();
    }

    private void setListener() {
        mRegister.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mForget.setOnClickListener(this);
        mIsShow.setOnClickListener(this);
        mRules.setOnClickListener(this);
        mPhone.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 12)});
        mPass.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 17)});
    }


    private void initView() {
        mRegister = (TextView) findViewById(R.id.tv_login_left);
        mFastLogin = (TextView) findViewById(R.id.tv_login_right);
        mPhone = (EditText) findViewById(R.id.et_login_phone);
        mPass = (EditText) findViewById(R.id.et_login_pass);
        mIsShow = (ImageView) findViewById(R.id.iv_login_isShow);
        mSubmit = (TextView) findViewById(R.id.tv_login_submit);
        mForget = (TextView) findViewById(R.id.tv_login_w);
        mRules = (TextView) findViewById(R.id.tv_login_rules);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_left:
                JumpUtil.newInstance().jumpLeft(this, FaceActivity.class);
                break;
            case R.id.tv_login_right:
                JumpUtil.newInstance().jumpRight(this, VerifyActivity.class, true);
                break;
            case R.id.iv_login_isShow:
                showPass();
                break;
            case R.id.tv_login_w:
                JumpUtil.newInstance().jumpRight(this, VerifyActivity.class, false);
                break;
            case R.id.tv_login_submit:
                submit();
                break;
            case R.id.tv_login_rules:
                JumpUtil.newInstance().jumpRight(this, ServiceContract.class);
                break;
        }
    }


    private void showPass() {
        // Example: on the first tap isShow is true, so the text is shown plain with the
        // show_pass_s icon, and isShow becomes false for the next tap.
        if (isShow) {
            mIsShow.setImageResource(R.drawable.show_pass_s);
            mPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Moves the cursor back to the end of the password after the transformation changes.
            mPass.setSelection(mPass.getText().toString().length());
        } else {
            mIsShow.setImageResource(R.drawable.show_pass_h);
            mPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPass.setSelection(mPass.getText().toString().length());
        }
        isShow = !isShow;
    }

    private void submit() {
        if (NetUtil.isNetAvailable(this)) {
            String phone = mPhone.getText().toString().trim();
            // The trimmed phone must be non-empty and pass StringUtil.isMobile; the password is
            // not checked before sending.
            if (!StringUtil.isEmpty(phone) && StringUtil.isMobile(phone)) {
                request(phone);
            } else {
                ToastUtil.faultPhone();
                mPhone.requestFocus();
            }
        } else {
            ToastUtil.noNetAvailable();
        }
    }

    /**
     * Stores the user that users/login.do or users/enter.do answers with as the logged-in one, and
     * connects the chat.
     */
    public static void saveUser(Context context, JSONObject result) throws JSONException {
        // Reads the stored users' ids first so the user below is updated if it is already saved
        // and added if not.
        UserDao userDao = new UserDao(context);
        List<UserEntity> userEntities = userDao.find();
        List<Integer> ids = new ArrayList<>();
        if (!userEntities.isEmpty()) {
            for (int i = 0; i < userEntities.size(); i++) {
                ids.add(userEntities.get(i).get_id());
            }
        }
        // Only us_viptime uses optInt, which gives 0 when it is missing; every other field uses
        // get, so a missing key throws JSONException before anything is written or App state
        // changes.
        UserEntity userEntity = new UserEntity(
                result.getInt("us_id"),
                result.getString("us_nickname"),
                result.getString("us_pass"),
                result.getString("us_time"),
                result.getString("us_img"),
                result.getString("us_sex"),
                result.getString("us_birthday"),
                result.getString("us_address"),
                result.getString("us_autograph"),
                result.getInt("us_exp"),
                result.getString("us_establish"),
                result.optInt("us_viptime"),
                result.getInt("us_translate"),
                result.getInt("pr_id"),
                result.getString("us_yes"),
                result.getString("us_phone"),
                result.getString("us_marking"),
                result.getString("us_chat"),
                result.getString("us_name"),
                result.getDouble("us_money"),
                UserEntity.TRUE,
                result.getString("us_infor"),
                "",
                result.getString("us_qq"),
                result.getString("us_wechat"),
                result.getString("us_blog"));
        // Updates or inserts by us_id, so logging in again as the same user keeps a single row.
        if (ids.contains(userEntity.get_id())) {
            userDao.upDate(userEntity);
        } else {
            userDao.add(userEntity);
        }
        userDao.closeDB();
        // App state is set only after the database write, and the chat is connected last, after
        // the user entity and login flag are in place.
        App.getApp().setUserEntity(userEntity);
        App.getApp().setLogin(true);
        App.getApp().setRYChat();
    }

    public void request(String phone) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在登陆...");
        // The request is tagged with this activity so onDestroy can cancel it if the screen closes
        // first.
        OkHttpUtils.post(NetConfig.LOGIN_Z)
                .tag(this)
                .params("us_phone", phone)
                .params("us_pass", StringUtil.getStringMD5(mPass.getText().toString()))
                .params("registrationId", App.getApp().getRegistrationID().isEmpty() ? "": App.getApp().getRegistrationID())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getInt("code") == NetConfig.REQUEST_OK) {
                                // If saveUser throws, the catch below skips the move to
                                // MainActivity, and the dialog is still dismissed.
                                saveUser(LoginActivity.this, json.getJSONObject("result"));
                                JumpUtil.newInstance().jumpRight(LoginActivity.this, MainActivity.class);
                                // Finishing means back from MainActivity does not return to the
                                // login screen.
                                finish();
                            } else {
                                ToastUtil.showShortToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any login request still running under this activity's tag, so its callback does
        // not run after the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    // Pressing back twice within two seconds exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms with firstTime 0 differs by more than 2000, so it
                // shows the toast, stores 10000 and consumes the key. A press at 11500 differs by
                // 1500 and exits, while one at 12500 would show the toast again.
                if (secondTime - firstTime > 2000) {
                    ToastUtil.showShortToast("再按一次退出程序！");
                    firstTime = secondTime;
                    return true;
                } else {
                    ActivityUtil.finishAll();
                    System.exit(0);
                }
                break;
        }
        // Other keys get the default handling; a back press reaches this line only in the exit
        // branch, after System.exit has been called.
        return super.onKeyDown(keyCode, event);
    }
}
