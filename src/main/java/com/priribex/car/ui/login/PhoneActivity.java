/*
 * Registration screen where the user enters a phone number, an SMS code and a password typed
 * twice. Tapping get-code checks the network and the phone format, then posts the number to the
 * server; only when the server does not report it as registered does the code set isInitSms and
 * hand the phone, code and get-code views to the shared SMSUtil instance to request a code. Submit
 * requires that flag plus two matching passwords of at least 6 characters, then gives the password
 * field to SMSUtil and calls submitPhone. onCreate must run initView first, because initData and
 * setListener use the view fields it fills.
 */
package com.priribex.car.ui.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.SMSUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 * 输入手机启活类
 * </p>
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhone;
    private EditText mCord;
    private EditText mPass1;
    private EditText mPass2;
    private ImageView mIsShow1;
    private ImageView mIsShow2;
    private TextView mGetCode;
    private ImageView mBack;
    private TextView mSubmit;
    private SMSUtil mSms;
    /**
     * True means the next tap on the matching eye icon reveals that password; showPass flips it
     * after every tap, starting from hidden.
     */
    private Boolean isShow1 = true, isShow2 = true;
    /**
     * Set only inside the server reply in isRegister, and never reset, so one successful check
     * unlocks submit for the rest of this screen's life.
     */
    private boolean isInitSms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reg_phone);
        initView();
        initData();
        setListener();
    }

    //数据初始化
    private void initData() {
        // If SMSUtil's static getCode_CD_timer is still set from an earlier screen, it is
        // cancelled and mSms.timeRemain is given the static SMSUtil.timeRemain and this screen's
        // get-code view, so that state carries over instead of starting fresh.
        mSms = SMSUtil.newInstance(this);
        if (SMSUtil.getCode_CD_timer != null) {
            SMSUtil.getCode_CD_timer.cancel();
            mSms.timeRemain(SMSUtil.timeRemain, mGetCode);
        }
    }

    //设置点击事件监听
    private void setListener() {
        mBack.setOnClickListener(this);
        mIsShow1.setOnClickListener(this);
        mIsShow2.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    //视图组件初始化
    private void initView() {
        mPhone = (EditText) findViewById(R.id.et_phone_number);
        mCord = (EditText) findViewById(R.id.et_phone_cord);
        mPass1 = (EditText) findViewById(R.id.et_phone_pass1);
        mPass2 = (EditText) findViewById(R.id.et_phone_pass2);
        mIsShow1 = (ImageView) findViewById(R.id.iv_phone_isShow1);
        mIsShow2 = (ImageView) findViewById(R.id.iv_phone_isShow2);
        mGetCode = (TextView) findViewById(R.id.tv_phone_getCode);
        mBack = (ImageView) findViewById(R.id.iv_phone_back);
        mSubmit = (TextView) findViewById(R.id.tv_phone_submit);
        //设置输入长度
        mPhone.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 12)});
        mPass1.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 17)});
        mPass2.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 17)});
        mCord.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 5)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_back://返回
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_phone_getCode://获取短信验证码
                getCode();
                break;
            case R.id.iv_phone_isShow1://显示或隐藏密码
                showPass(1);
                break;
            case R.id.iv_phone_isShow2://显示或隐藏密码
                showPass(2);
                break;
            case R.id.tv_phone_submit://提交注册
                submit();
                break;
        }
    }

    //获取短信验证码
    private void getCode() {
        if (NetUtil.isNetAvailable(this)) {//判断网络是否连接
            String phone = mPhone.getText().toString().trim();
            if (StringUtil.isMobile(phone)) {//判断手机号的正确性
                // isRegister is asynchronous: getCode returns at once, and the SMS request happens
                // later, only if the server reply allows it.
                isRegister();//判断手机号是否已被注册，如果已被注册弹出提示，反之短信验证码调转方法
            } else {
                ToastUtil.faultPhone();//手机号错误提示
            }
        } else {
            ToastUtil.noNetAvailable();//网络不通提示
        }
    }

    //提交数据进行注册
    private void submit() {
        // With no network, submit does nothing and shows no message.
        if (NetUtil.isNetAvailable(this)) {//判断网络是否连接
            String pass1 = mPass1.getText().toString().trim();//第一次输入的密码
            String pass2 = mPass2.getText().toString().trim();//确认密码
            //判断是否获取验证码
            if (isInitSms) {
                //判断两次密码输入是否相同
                if (!TextUtils.isEmpty(pass1) && !TextUtils.isEmpty(pass2) && pass1.equals(pass2) && pass1.length() >= 6 && pass2.length() >= 6) {
                    // The EditText itself is passed rather than its text, and addPass must come
                    // before submitPhone so SMSUtil has the password field when it submits.
                    mSms.addPass(mPass1);
                    mSms.submitPhone();//短信验证码调用进行提交
                } else {
                    // Equal passwords that reach this branch must have failed on length. For
                    // example, "abc" twice, or two empty fields, get the length message, while
                    // "abc123" against "abc124" gets the mismatch message.
                    ToastUtil.showShortToast(pass1.equals(pass2) ? "密码长度不能小于6位" : "密码不相同");
                }
            } else {
                ToastUtil.showShortToast("未获取您的验证码！");
            }
        }
    }

    //查询手机号是否注册
    private void isRegister() {
        String phone = mPhone.getText().toString().trim();
        // The trimmed number is read again here instead of being passed in from getCode; both
        // reads trim the same field.
        PostRequest post = OkHttpUtils.post(NetConfig.SHONE_VER);
        post.params("us_phone", phone);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //s为返回的JSON数据
                try {
                    L.e("PhoneActivity 验证手机号是否存在 ：" + s);
                    JSONObject jo = new JSONObject(s);
                    int code = jo.getInt("code");
                    // REQUEST_OK here means the number already exists. Any other code, including
                    // server-side errors, is treated as free and starts the SMS request.
                    if (code == NetConfig.REQUEST_OK) {
                        ToastUtil.showShortToast("该手机号已被注册，请更换手机号");
                        mPhone.requestFocus();
                    } else {
                        // The flag is set before getCord runs, so submit is unlocked even if the
                        // SMS request itself then fails.
                        isInitSms = true;
                        mSms.addWidget(mPhone, mCord, mGetCode).addType(SMSUtil.PHONE_REGISTER).getCord();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network or HTTP failure shows ToastUtil.noNAR's message and leaves isInitSms
                // unchanged.
                ToastUtil.noNAR();
            }
        });
    }

    //显示或隐藏密码
    private void showPass(int index) {
        // Index 1 toggles the first password field; any other value toggles the confirmation
        // field.
        if (index == 1) {
            if (isShow1) {
                //显示变免密
                mIsShow1.setImageResource(R.drawable.show_pass_s);
                mPass1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // After the transformation change, the cursor is put back at the end of the text,
                // so further typing is appended.
                mPass1.setSelection(mPass1.getText().toString().length());
            } else {
                //隐藏密码
                mIsShow1.setImageResource(R.drawable.show_pass_h);
                mPass1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPass1.setSelection(mPass1.getText().toString().length());
            }
            isShow1 = !isShow1;
        } else {
            if (isShow2) {
                //显示变免密
                mIsShow2.setImageResource(R.drawable.show_pass_s);
                mPass2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPass2.setSelection(mPass2.getText().toString().length());
            } else {
                //隐藏密码
                mIsShow2.setImageResource(R.drawable.show_pass_h);
                mPass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPass2.setSelection(mPass2.getText().toString().length());
            }
            isShow2 = !isShow2;
        }
    }
}
