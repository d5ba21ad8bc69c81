/*
 * Collects a free-text report description and posts it to the report endpoint, along with the
 * current user's id and the target id and type taken from the launching intent. onCreate binds the
 * views, reads the extras and then attaches the click handlers. Confirm checks connectivity before
 * calling request. request shows a blocking progress dialog until the post succeeds or fails. On
 * success it sets ReportActivity.isReport and closes the screen with a right-side transition.
 */
package com.priribex.car.ui.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 举报描述界面
 */

public class ReportDescribeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private EditText mContent;
    private TextView mConfirm;

    /**
     * Target id, parsed from the "id" string extra and sent as us_id2; mType is sent unchanged as
     * cp_type.
     */
    private int mId;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_describe);
        // initView must run before setListener, because setListener attaches handlers to the views
        // it finds.
        initView();
        initData();
        setListener();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with "id" as a numeric string, or parseInt throws
        // and the screen fails to open; "type" may be absent and is then sent as null.
        mId = Integer.parseInt(bundle.getString("id"));
        mType = bundle.getString("type");
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView)findViewById(R.id.iv_report_describe_back);
        mContent = (EditText)findViewById(R.id.et_report_describe_content);
        mConfirm = (TextView)findViewById(R.id.tv_report_describe_confirm);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_report_describe_back:
                   JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.tv_report_describe_confirm:
                    // Without a network, nothing is sent and only a toast is shown, so the typed
                    // text stays in the field.
                    if (NetUtil.isNetAvailable(this)) {
                        request();
                    } else {
                        ToastUtil.noNetAvailable();
                    }
                    break;
            }
        }
    }

    private void request() {
        // The dialog is final so both callbacks can dismiss it; each outcome dismisses it once.
        final ProgressDialog dialog = ProgressDialog.show(this,null,"正在提交...");
        OkHttpUtils.post(NetConfig.REPORT)
                .params("us_id1", App.getApp().getUserEntity().get_id())
                .params("us_id2",mId)
                .params("cp_infor",mContent.getText().toString())
                .params("cp_type",mType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        ToastUtil.showShortToast("提交成功");
                        // The flag is set only on success, before the screen closes.
                        ReportActivity.isReport = true;
                        JumpUtil.newInstance().finishRightTrans(ReportDescribeActivity.this);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the screen stays open, so the user can retry with the same
                        // text.
                        ToastUtil.noNAR();
                        dialog.dismiss();
                    }
                });

    }
}
