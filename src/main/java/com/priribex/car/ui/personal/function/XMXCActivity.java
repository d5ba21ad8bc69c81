/*
 * Shows the 小木学车 screen as a title bar only, whose only action is going back.
 */
package com.priribex.car.ui.personal.function;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;

/**
 * 小木学车
 */
public class XMXCActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_title);
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText("小木学车");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener, so every click closes the screen.
        JumpUtil.newInstance().finishRightTrans(this);
    }
}
