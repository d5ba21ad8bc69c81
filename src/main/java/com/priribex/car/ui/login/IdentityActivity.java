/*
 * Final registration step: it reads the phone, password, nickname, birthday, sex and car tag from
 * the Intent extras and the icon path from App. It posts them, with the icon as an upload named
 * file, to the register endpoint. The right text calls loginRequest(2) and submit calls
 * loginRequest(1). When the reply's code equals NetConfig.REQUEST_OK, the user is sent to
 * LoginActivity; otherwise the server's msg is shown.
 */
package com.priribex.car.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;


public class IdentityActivity extends BaseActivity implements View.OnClickListener {

    private TextView mRight;
    private ImageView mBack;
    private TextView mSubmit;
    private String sSex;
    private String sNickName;
    private String sBirthday;
    private String sPhone;
    private String sPass;
    private String sCarTag;
    private String sIconPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reg_identity);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        sPhone = getIntent().getStringExtra("phone");
        sPass = getIntent().getStringExtra("pass");
        sNickName = getIntent().getStringExtra("nickName");
        sBirthday = getIntent().getStringExtra("birthday");
        sSex = getIntent().getStringExtra("sex");
        sCarTag = getIntent().getStringExtra("car");
        // The icon path is read from App at creation rather than passed in the Intent, and it may
        // be null when no icon was set.
        sIconPath=App.getApp().getIconPath();
    }

    private void setListener() {
        mRight.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    private void initView() {
        mRight = (TextView) findViewById(R.id.tv_identity_right);
        mBack = (ImageView) findViewById(R.id.iv_identity_left);
        mSubmit = (TextView) findViewById(R.id.tv_identity_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_identity_left:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_identity_right:
                loginRequest(2);
                break;
            case R.id.tv_identity_submit:
                loginRequest(1);
                break;
        }
    }

    private void loginRequest(int i) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, "请稍后...");
        // With no icon path, file stays null and is still passed as the file parameter.
        File file = null;
        if (sIconPath != null) {
            file = new File(sIconPath);
        }
        OkHttpUtils.post(NetConfig.SHONE_REGISTER)
                .params("file", file, ".png")
                .params("us_phone", sPhone)
                .params("us_pass", StringUtil.getStringMD5(sPass))
                .params("us_sex", sSex)
                .params("us_birthday", sBirthday)
                .params("us_nickname", sNickName)
                .params("us_yes", sCarTag)
                .params("tiao", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Anything other than REQUEST_OK shows the server's msg with a request
                            // to try again, and the user stays on this screen.
                            if (json.getInt("code") == NetConfig.REQUEST_OK) {
                                // This activity is not finished here, so it stays on the back
                                // stack under LoginActivity.
                                JumpUtil.newInstance().jumpRight(IdentityActivity.this, LoginActivity.class);
                            } else {
                                ToastUtil.showShortToast(json.getString("msg") + ",请稍后重试！");
                            }
                        } catch (JSONException e) {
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
}
