/*
 * One screen with two modes chosen by the "boolean" intent extra (true if absent): quick login, or
 * phone verification. The mode sets the submit label, the title and whether the terms link shows,
 * and is passed to SMSUtil through addStyle. Get-code checks only the network before handing the
 * phone, code and button views to SMSUtil with type PHONE_VERIFY. Submit checks the network, the
 * phone format and that a code was requested, then calls submitPhone. A leftover static
 * getCode_CD_timer from SMSUtil is cancelled and resumed on this screen's button.
 */
package com.priribex.car.ui.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.SMSUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

/**
 * <p>
 * 验证手机类：用于快捷登录或验证手机号
 * </p>
 */

public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle;
    private EditText mPhone;
    private EditText mCord;
    private TextView mGetCord;
    private TextView mSubmit;
    private TextView mRules;
    private boolean mIsFastLogin;// 显示样式，true:快捷登录，false：验证手机号
    private SMSUtil mSms;
    /**
     * Set as soon as get-code is tapped with a network, whatever the SMS request's result, and
     * never cleared.
     */
    private boolean isInitSms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_log_shortcut);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        // A missing extra yields true, so the screen defaults to quick-login mode.
        mIsFastLogin = getIntent().getBooleanExtra("boolean", true);
        mSubmit.setText(mIsFastLogin ? "登陆" : "下一步");
        mTitle.setText(mIsFastLogin ? "快捷登录" : "验证手机号");
        // The terms link is shown only in quick-login mode. With GONE it also takes no layout
        // space.
        mRules.setVisibility(mIsFastLogin ? View.VISIBLE : View.GONE);
        // As in registration, a still-set static SMSUtil.getCode_CD_timer is cancelled and
        // mSms.timeRemain is given SMSUtil.timeRemain and this screen's get-code view.
        mSms = SMSUtil.newInstance(this);
        if (SMSUtil.getCode_CD_timer != null) {
            SMSUtil.getCode_CD_timer.cancel();
            mSms.timeRemain(SMSUtil.timeRemain, mGetCord);
        }
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mGetCord.setOnClickListener(this);
        mRules.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_verify_back);
        mTitle = (TextView) findViewById(R.id.tv_verify_title);
        mPhone = (EditText) findViewById(R.id.et_verify_phone);
        mCord = (EditText) findViewById(R.id.et_verify_cord);
        mGetCord = (TextView) findViewById(R.id.tv_verify_getCord);
        mSubmit = (TextView) findViewById(R.id.tv_verify_submit);
        mRules = (TextView) findViewById(R.id.tv_verify_rules);
        mPhone.setFilters(new InputFilter[]{
                new MaxTextLengthFilter(this, 12)});
        // These filters replace any from the layout: MaxTextLengthFilter with 12 for the phone and
        // 5 for the code.
        mCord.setFilters(new InputFilter[]{ new MaxTextLengthFilter(this, 5)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_verify_back://返回
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_verify_getCord://获取验证码
                getCode();
                break;
            case R.id.tv_verify_submit://提交 登陆 下一步
                submit();
                break;
            case R.id.tv_verify_rules://服务条款
                JumpUtil.newInstance().jumpRight(this, ServiceContract.class);
                break;
        }
    }

    //获取验证码
    private void getCode() {
        if (NetUtil.isNetAvailable(this)) {//判断网络是否可以
            // No phone-format check happens here and no server lookup is made. The flag is set
            // before the SMS chain runs, so submit is unlocked even for a malformed number.
            isInitSms = true;
            // The builder calls set the views, the mode and the type on the shared SMSUtil before
            // getCord starts the request.
            mSms.addWidget(mPhone, mCord, mGetCord)
                    .addStyle(mIsFastLogin)//设置显示样式
                    .addType(SMSUtil.PHONE_VERIFY).getCord();
        } else {
            ToastUtil.noNetAvailable();
        }
    }

    //提交不同选项
    private void submit() {
        if (NetUtil.isNetAvailable(this)) {//判断网络是否可用
            String phone = mPhone.getText().toString().trim();
            // The phone format is checked only at submit, using the trimmed text.
            if (StringUtil.isMobile(phone)) {//验证手机号是否正确
                if (isInitSms) {
                    mSms.submitPhone();//短信验证码调用进行提交
                } else {
                    ToastUtil.showShortToast("请获取验证码");
                }
            } else {
                ToastUtil.faultPhone();//手机号错误提示
            }
        } else {
            ToastUtil.noNetAvailable();
        }
    }
}
