/*
 * Shows the about page. onCreate inflates the layout, looks up the back icon and the version
 * label, writes the fixed text "V1.01" into the label and then wires the back icon, so the lookups
 * must come first. Tapping back closes the screen through JumpUtil's right-transition finish.
 */
package com.priribex.car.ui.personal.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mVersionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_aboutus);
        initView();
        initData();
        setListener();
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        mVersionId.setText("V1.01");
    }

    private void setListener() {
        mBack.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_aboutUs_back);
        mVersionId = (TextView) findViewById(R.id.tv_aboutUs_versionId);
    }


    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so any non-null view closes the
        // screen.
        if (v != null) {
            JumpUtil.newInstance().finishRightTrans(this);
        }
    }
}
