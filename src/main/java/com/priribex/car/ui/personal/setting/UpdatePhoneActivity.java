/*
 * Changes the account's phone number using an SMS verification code. onCreate binds the views,
 * loads the current phone and the SMS helper, shows the phone masked and wires three taps;
 * initView must run first because the later steps use the views. Requesting a code stores the
 * request time in private preferences and hands the phone, code and button views to SMSUtil.
 * Confirming checks the new number, the request time and the code, then asks the server whether
 * the number is already registered. mSms.submitPhone runs only when the server says the number is
 * not registered.
 */
package com.priribex.car.ui.personal.setting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.DateUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.SMSUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改手机号
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mConfirm;
    private TextView mCurrentPhone;
    private EditText mNewPhone;
    private EditText mVerifyCode;
    private TextView mGetCode;
    private String mOldPhone;
    private SMSUtil mSms;
    private SharedPreferences mGetCodeTime;
    /**
     * This is set when a code is requested, but aboutConfirm overwrites it from the stored request
     * time before using it.
     */
    private boolean isInitSms;

    private static final String CODE_TIME = "CODE_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security_updatephone);
        initView();
        initData();
        setData();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mGetCode.setOnClickListener(this);

    }

    private void setData() {
        // Both conditions test for an empty string, so only "" takes this branch and clears the
        // label.
        if (mOldPhone.equals("") && TextUtils.isEmpty(mOldPhone)) {
            mCurrentPhone.setText("");
        } else {
            // An 11-character number has positions 3 to 6 masked, so "12345678901" becomes
            // "123****8901"; a number of any other length is shown as it is.
            if (mOldPhone.length() == 11) {
                StringBuilder str = new StringBuilder(mOldPhone);
                str.replace(3, 7, "****");
                mCurrentPhone.setText(str.toString());
            } else {
                mCurrentPhone.setText(mOldPhone);
            }
        }
    }

    private void initData() {
        mOldPhone = App.getApp().getUserEntity().getPhone();
        mSms = SMSUtil.newInstance(this);
        // If the shared static SMSUtil timer is still counting from an earlier visit, it is
        // cancelled, and mSms.timeRemain gets the remaining time SMSUtil keeps along with this
        // screen's get-code label.
        if (null != SMSUtil.getCode_CD_timer) {
            SMSUtil.getCode_CD_timer.cancel();
            mSms.timeRemain(SMSUtil.timeRemain, mGetCode);
        }
        mGetCodeTime = getSharedPreferences(CODE_TIME, MODE_PRIVATE);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_updatePhone_back);
        mConfirm = (TextView) findViewById(R.id.tv_updatePhone_confirm);
        mCurrentPhone = (TextView) findViewById(R.id.tv_updatePhone_currentPhone);
        mNewPhone = (EditText) findViewById(R.id.et_updatePhone_news);
        mVerifyCode = (EditText) findViewById(R.id.et_updatePhone_verifyCode);
        mGetCode = (TextView) findViewById(R.id.tv_updatePhone_getCord);
        // The new-phone field gets a MaxTextLengthFilter built with 12.
        mNewPhone.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 12)});
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.iv_updatePhone_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_updatePhone_getCord:
                aboutGetCord();
                break;
            case R.id.tv_updatePhone_confirm:
                aboutConfirm();
                break;
        }
    }

    private void aboutGetCord() {
        isInitSms = true;
        SharedPreferences.Editor edit = mGetCodeTime.edit();
        // The request time is saved before SMSUtil is asked for a code, so aboutConfirm can read
        // it later under updatePhoneCodeTime; commit writes synchronously, and only a successful
        // commit is logged.
        edit.putLong("updatePhoneCodeTime", System.currentTimeMillis());
        if (edit.commit()) {
            Log.d("UpdatePhoneActivity", "提交成功");
        }
        mSms.addWidget(mNewPhone, mVerifyCode, mGetCode)
                .addType(SMSUtil.PHONE_UPDATE)
                .getCord();
    }

    private void aboutConfirm() {
        // -1 is the default when no code was ever requested; DateUtil.getTimeInterval decides from
        // this time whether the code step counts as done.
        long time = mGetCodeTime.getLong("updatePhoneCodeTime", -1);
        isInitSms = DateUtil.getInstance().getTimeInterval(time);

        String newPhone = mNewPhone.getText().toString().trim();

        String verifyCode = mVerifyCode.getText().toString().trim();

        // The same-number check runs only for non-empty input; an empty field falls through to
        // StringUtil.isMobile and gets the wrong-phone toast.
        if ((!TextUtils.isEmpty(newPhone)) && mOldPhone.equals(newPhone)) {
            ToastUtil.showShortToast("请输入新的手机号");
        } else if (!StringUtil.isMobile(newPhone)) {
            ToastUtil.faultPhone();
        } else if (isInitSms) {
            //验证码是否为空
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.showShortToast("请输入验证码");
            } else {
                isRegister(newPhone);
            }
        } else {
            ToastUtil.showShortToast("未获取您的验证码！");
        }
    }

    private void isRegister(String newPhone) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, "请等待...");
        PostRequest request = OkHttpUtils.post(NetConfig.SHONE_VER);
        request.params("us_phone", newPhone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The dialog is dismissed first inside the try, so it closes even when
                            // the body cannot be parsed; parse errors are only printed.
                            dialog.dismiss();
                            JSONObject json = new JSONObject(s);
                            int code = json.getInt("code");

                            // A REQUEST_OK reply means the number is already registered, so the
                            // user is told to pick another and focus returns to the field; any
                            // other code lets mSms.submitPhone continue the change.
                            if (NetConfig.REQUEST_OK == code) {
                                ToastUtil.showShortToast("该手机号已被注册，请更换手机号");
                                mNewPhone.requestFocus();
                            } else {
                                mSms.submitPhone();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure no SMS submission happens, and the entered number and code
                        // stay in place.
                        ToastUtil.noNAR();
                        dialog.dismiss();
                    }
                });
    }


}
