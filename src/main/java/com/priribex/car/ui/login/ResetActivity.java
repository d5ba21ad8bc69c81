/*
 * Screen for setting a new password for the phone number passed in the "string" intent extra.
 * Submit requires a non-empty first password equal to the second; no minimum length is checked
 * here. It then posts the phone and the password run through StringUtil.getStringMD5 to
 * NetConfig.RESET_PASS behind a progress dialog. On REQUEST_OK it shows the server's msg and moves
 * to LoginActivity; otherwise it only shows msg. Back asks for confirmation in an OrdinaryDialog
 * before going to LoginActivity.
 */
package com.priribex.car.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 * 重置密码类
 * </p>
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private EditText mPass1;
    private EditText mPass2;
    private ImageView mIsShow1;
    private ImageView mIsShow2;
    private TextView mSubmit;
    /**
     * True means the next tap reveals that field. Each tap on its icon flips the value, starting
     * from hidden.
     */
    private Boolean isShow1 = true, isShow2 = true;
    private String sPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        // Read once at creation and sent unchanged as us_phone. This screen has no field to edit
        // it.
        sPhone = getIntent().getStringExtra("string");
    }

    private void setListener() {
        mIsShow1.setOnClickListener(this);
        mIsShow2.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_reset_back);
        mPass1 = (EditText) findViewById(R.id.et_reset_pass1);
        mPass2 = (EditText) findViewById(R.id.et_reset_pass2);
        mIsShow1 = (ImageView) findViewById(R.id.iv_reset_isShow1);
        mIsShow2 = (ImageView) findViewById(R.id.iv_reset_isShow2);
        mSubmit = (TextView) findViewById(R.id.tv_reset_submit);
        // These filters replace any set in the layout, capping each password field through
        // MaxTextLengthFilter with 17.
        mPass1.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 17)});
        mPass2.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 17)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reset_back://返回
                showExit();
                break;
            case R.id.iv_reset_isShow1://显示隐藏密码
                showPass(1);
                break;
            case R.id.iv_reset_isShow2://显示隐藏密码
                showPass(2);
                break;
            case R.id.tv_reset_submit://提交数据
                reset();
                break;
        }
    }

    // 提交数据
    private void reset() {
        String pass1 = mPass1.getText().toString().trim();
        String pass2 = mPass2.getText().toString().trim();
        // Only pass1 is tested for emptiness; an empty pass2 with a non-empty pass1 fails the
        // equality check and gets the mismatch message.
        if (!StringUtil.isEmpty(pass1)) {
            if (pass1.equals(pass2)) {
                request(pass1);//发送数据
            } else {
                ToastUtil.showShortToast("两次密码必须相同");
            }
        } else {
            ToastUtil.showShortToast("新密码不能为空");
        }
    }

    private void request(String pass) {
        // The dialog is final so both callbacks can close it. onSuccess closes it before parsing,
        // so it disappears even when the reply cannot be read.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "请稍后...");
        PostRequest post = OkHttpUtils.post(NetConfig.RESET_PASS);
        // The password is sent only after StringUtil.getStringMD5; the typed text itself is not a
        // request parameter.
        post.params("us_phone", sPhone).params("us_pass", StringUtil.getStringMD5(pass));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //s为返回的JSON数据
                dialog.dismiss();
                try {
                    JSONObject jo = new JSONObject(s);
                    int code = jo.getInt("code");
                    // Both branches show the server's msg; only the success branch navigates. If
                    // msg is missing, getString throws before jumpRight, so even a success stays
                    // on this screen and only prints the stack trace.
                    if (code == NetConfig.REQUEST_OK) {
                        ToastUtil.showShortToast(jo.getString("msg"));
                        JumpUtil.newInstance().jumpRight(ResetActivity.this, LoginActivity.class);
                    } else {
                        ToastUtil.showShortToast(jo.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On failure, the user sees the noNAR message and stays on this screen with the
                // typed passwords kept.
                ToastUtil.noNAR();
                dialog.dismiss();
            }
        });
    }

    //显示退出修改密码
    private void showExit() {
        // showDialog returns the dialog already shown, and the yes and no listeners are attached
        // afterwards on that same instance.
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(this).setMessage1("是否退出修改密码？").showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Confirming opens LoginActivity with the left transition, then closes the dialog.
                // Declining only closes the dialog and keeps the typed passwords.
                JumpUtil.newInstance().jumpLeft(ResetActivity.this, LoginActivity.class);
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
    }

    //显示或隐藏密码
    private void showPass(int index) {
        // Index 1 toggles the first field; every other value toggles the confirmation field.
        if (index == 1) {
            if (isShow1) {
                //显示变免密
                mIsShow1.setImageResource(R.drawable.show_pass_s);
                mPass1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // The cursor is moved to the end after the visibility change, so typing continues
                // after existing characters.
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
