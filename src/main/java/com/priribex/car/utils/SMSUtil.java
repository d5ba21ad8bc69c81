/*
 * Drives a phone-code screen. newInstance binds the activity, and addWidget, addType, addStyle and
 * addPass attach the inputs and behaviour. getCord sends a code and starts a countdown on the
 * get-code button; submitPhone checks the code and continues according to the type. addWidget must
 * run before getCord or submitPhone, addPass is required before submitPhone for PHONE_REGISTER,
 * and addStyle only matters for PHONE_VERIFY. The timer and remaining time are static, so a page
 * opened later can resume the countdown by passing timeRemain to timeRemain(long, TextView).
 */
package com.priribex.car.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.stub.SmsService;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.login.IdentityActivity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.ui.login.ResetActivity;
import com.priribex.car.uri.NetConfig;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 * 短信验证码：发送、倒计时、校验，校验通过后按类型继续（注册、快捷登录/找回密码、修改手机号）
 * </p>
 */
public class SMSUtil {

    /**
     * Values for addType. If no type was set, submitPhone does nothing after a correct code, since
     * 0 matches no case.
     */
    public static final int PHONE_REGISTER = 1;
    public static final int PHONE_VERIFY = 2;
    public static final int PHONE_UPDATE = 3;

    //获取验证码的倒计时及剩余毫秒数，页面切换后用于继续倒计时
    public static CountDownTimer getCode_CD_timer;
    /**
     * Updated on each tick and reset to 0 when the countdown ends.
     */
    public static long timeRemain;

    private Activity mActivity;
    private EditText mPhone;
    private EditText mCode;
    private EditText mPass;
    private TextView mGetCode;
    private int mType;
    private boolean isQuick;//true:快捷登录，false：验证手机号

    public static SMSUtil newInstance(Activity activity) {
        SMSUtil sms = new SMSUtil();
        sms.mActivity = activity;
        return sms;
    }

    public SMSUtil addWidget(EditText phone, EditText code, TextView getCode) {
        mPhone = phone;
        mCode = code;
        mGetCode = getCode;
        return this;
    }

    public SMSUtil addType(int type) {
        mType = type;
        return this;
    }

    public SMSUtil addStyle(boolean quick) {
        isQuick = quick;
        return this;
    }

    /**
     * Returns void, so it cannot be chained with the other add methods.
     */
    public void addPass(EditText pass) {
        mPass = pass;
    }

    //按钮倒计时，结束后恢复原文字
    public void timeRemain(long millis, final TextView button) {
        // Kept so that onFinish can restore the button's original label.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        // Ticks once per second. The label shows whole seconds by integer division, so 59,990 ms
        // left shows 59.
        getCode_CD_timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeRemain = millisUntilFinished;
                button.setText(String.format("%d秒后重新获取", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timeRemain = 0;
                // Clearing the static reference marks that no countdown is running.
                getCode_CD_timer = null;
                button.setEnabled(true);
                button.setText(text);
            }
        }.start();
    }

    //发送验证码并开始60秒倒计时
    public void getCord() {
        String phone = mPhone.getText().toString().trim();
        // An invalid number sends nothing and starts no countdown; isMobile needs 11 digits
        // starting with 1.
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.faultPhone();
            return;
        }
        SmsService.send(phone);
        ToastUtil.showShortToast("验证码已发送");
        timeRemain(60 * 1000, mGetCode);
    }

    //校验验证码，通过后按类型继续
    public void submitPhone() {
        String phone = mPhone.getText().toString().trim();
        // A wrong code stops here, before any branch by type.
        if (!SmsService.verify(phone, mCode.getText().toString().trim())) {
            ToastUtil.showShortToast("验证码不正确");
            return;
        }
        switch (mType) {
            case PHONE_REGISTER:
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                bundle.putString("pass", mPass.getText().toString().trim());
                // Sex 1 maps to 男; any other value maps to 女.
                bundle.putString("sex", App.getApp().getSex() == 1 ? "男" : "女");
                // The default nickname uses the characters after index 7, the last four digits of
                // an 11-digit number; for example 13800001234 gives 车友1234.
                bundle.putString("nickName", "车友" + phone.substring(7));
                bundle.putString("birthday", "1990-01-01");
                bundle.putString("car", "");
                JumpUtil.newInstance().jumpRight(mActivity, IdentityActivity.class, bundle);
                break;
            case PHONE_VERIFY:
                if (isQuick) {
                    quickLogin(phone);
                } else {
                    // Passes the verified number to the reset screen as the "string" extra.
                    JumpUtil.newInstance().jumpRight(mActivity, ResetActivity.class, phone);
                }
                break;
            case PHONE_UPDATE:
                updatePhone(phone);
                break;
        }
    }

    private void quickLogin(String phone) {
        OkHttpUtils.post(NetConfig.LOGIN_Y)
                .params("us_phone", phone)
                .params("registrationId", App.getApp().getRegistrationID())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getInt("code") == NetConfig.REQUEST_OK) {
                                // saveUser receives the server's result object; this screen closes
                                // once the main screen is opened.
                                LoginActivity.saveUser(mActivity, json.getJSONObject("result"));
                                JumpUtil.newInstance().jumpRight(mActivity, MainActivity.class);
                                mActivity.finish();
                            } else {
                                // A non-OK code shows the server's msg text. Parse errors are only
                                // logged, with no toast.
                                ToastUtil.showShortToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                    }
                });
    }

    private void updatePhone(final String phone) {
        // Captured before the request, so the success handler updates this same in-memory object
        // before writing it to the database.
        final UserEntity userEntity = App.getApp().getUserEntity();
        OkHttpUtils.post(NetConfig.PERSONAL_UPDATE_PHONE)
                .params("us_id", userEntity.get_id())
                .params("us_phone", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getInt("code") == NetConfig.REQUEST_OK) {
                                userEntity.setPhone(phone);
                                UserDao userDao = new UserDao(mActivity);
                                userDao.upDate(userEntity);
                                userDao.closeDB();
                                // The page closes only after the phone is stored locally and the
                                // toast is shown.
                                ToastUtil.showShortToast("修改成功");
                                JumpUtil.newInstance().finishRightTrans(mActivity);
                            } else {
                                ToastUtil.showShortToast(json.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                    }
                });
    }
}
