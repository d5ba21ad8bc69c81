/*
 * Security settings menu that only navigates. onCreate binds the back icon and two rows, then
 * registers this activity as their shared click listener. onClick picks the action by view id:
 * back finishes the screen, and each row opens the phone-change or password-change screen with
 * JumpUtil's right-side transition.
 */
package com.priribex.car.ui.personal.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;

/**
 * 安全设置
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mUpdatePhone;
    private RelativeLayout mUpdatePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security);
        initView();
        setListener();
    }

    /**
     * Listeners are set after initView, which fills these fields; reversing the two calls would
     * act on null views.
     */
    private void setListener() {
        mBack.setOnClickListener(this);
        mUpdatePhone.setOnClickListener(this);
        mUpdatePassword.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_security_back);
        mUpdatePhone = (RelativeLayout) findViewById(R.id.rl_security_updatePhone);
        mUpdatePassword = (RelativeLayout) findViewById(R.id.rl_security_updatePassword);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {

            // Ids not listed here fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.iv_security_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.rl_security_updatePhone:
                    JumpUtil.newInstance().jumpRight(this, UpdatePhoneActivity.class);
                    break;
                case R.id.rl_security_updatePassword:
                    JumpUtil.newInstance().jumpRight(this, UpdatePasswordActivity.class);
                    break;
            }
        }
    }
}
