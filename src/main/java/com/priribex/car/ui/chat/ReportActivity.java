/*
 * Lists four report reasons for the user whose id arrives in the "string" extra. Tapping a reason
 * opens ReportDescribeActivity with the reason text as "type" and the id as "id". When its static
 * isReport flag is true on return, onStart clears it, raises LobbyFriendDataActivity.isReport so
 * the friend screen closes its popup, and finishes this screen.
 */
package com.priribex.car.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.utils.JumpUtil;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private String mId;
    private TextView mReport1, mReport2, mReport3, mReport4;
    private ImageView mBack;

    public static boolean isReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag before finishing keeps it one-shot, and setting the friend screen's
        // flag passes the same signal one step further back.
        if (isReport) {
            isReport = false;
            LobbyFriendDataActivity.isReport = true;
            JumpUtil.newInstance().finishRightTrans(this);
        }
    }

    private void initData() {
        mId = getIntent().getStringExtra("string");
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mReport1.setOnClickListener(this);
        mReport2.setOnClickListener(this);
        mReport3.setOnClickListener(this);
        mReport4.setOnClickListener(this);
    }

    private void initView() {
        mReport1 = (TextView) findViewById(R.id.tv_report_content1);
        mReport2 = (TextView) findViewById(R.id.tv_report_content2);
        mReport3 = (TextView) findViewById(R.id.tv_report_content3);
        mReport4 = (TextView) findViewById(R.id.tv_report_content4);
        mBack = (ImageView) findViewById(R.id.iv_report_back);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.iv_report_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_report_content1:
                jump("发布色情/政治/违法/暴恐内容");
                break;
            case R.id.tv_report_content2:
                jump("存在欺诈骗钱行为");
                break;
            case R.id.tv_report_content3:
                jump("被骚扰(垃圾信息、谩骂)");
                break;
            case R.id.tv_report_content4:
                jump("存在侵权行为");
                break;
        }

    }

    /**
     * The reason's display text itself is sent as "type", not an index, so changing one of the
     * four strings changes what the next screen receives.
     */
    private void jump(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("id", mId);
        JumpUtil.newInstance().jumpRight(this, ReportDescribeActivity.class, bundle);
    }
}
