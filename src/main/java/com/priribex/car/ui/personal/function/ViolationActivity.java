/*
 * Collects a violation report: plate, place, description and a type chosen on CarViolationType.
 * Choosing a type hands the typed fields to that screen in a bundle and finishes this one. On
 * create, the values in prefs "isData" and "isType" are restored and then cleared. submit()
 * requires all four fields, then posts them with the user id.
 */
package com.priribex.car.ui.personal.function;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.ui.personal.function.function2.CarViolationType;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章举报：车牌、地点、描述和在 CarViolationType 中选择的类型（经偏好 isData / isType 回填）
 */
public class ViolationActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNum;
    private EditText mAddress;
    private EditText mDescribe;
    private TextView mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_report);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText("违章举报");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        findViewById(R.id.tv_violation_submit).setOnClickListener(this);
        mNum = findViewById(R.id.et_violation_num);
        mAddress = findViewById(R.id.et_violation_address);
        mDescribe = findViewById(R.id.et_violation_describe);
        mType = findViewById(R.id.tv_violation_type);
        mType.setOnClickListener(this);
    }

    /**
     * 回填从 CarViolationType 带回的数据，读后清除，下次进入时为空表单
     */
    private void initData() {
        SharedPreferences data = getSharedPreferences("isData", MODE_MULTI_PROCESS);
        SharedPreferences type = getSharedPreferences("isType", MODE_MULTI_PROCESS);
        // Missing keys read as "", so an entry with nothing saved starts with empty fields.
        mNum.setText(data.getString("snum", ""));
        mAddress.setText(data.getString("saddress", ""));
        mDescribe.setText(data.getString("sdescribe", ""));
        mType.setText(type.getString("type", ""));
        // Clearing after reading means the next entry starts blank; commit writes at once.
        data.edit().clear().commit();
        type.edit().clear().commit();
    }

    private String text(TextView view) {
        // The trim makes spaces-only input count as empty in submit.
        return view.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_violation_type:
                //未重新选择类型返回时保留当前类型
                getSharedPreferences("isType", MODE_MULTI_PROCESS).edit().putString("type", text(mType)).commit();
                // The bundle carries the trimmed plate, place and description as num, address and
                // describe.
                Bundle bundle = new Bundle();
                bundle.putString("num", text(mNum));
                bundle.putString("address", text(mAddress));
                bundle.putString("describe", text(mDescribe));
                JumpUtil.newInstance().jumpRight(this, CarViolationType.class, bundle);
                // This instance closes, so the typed fields survive only through the bundle and
                // the saved type.
                finish();
                break;
            case R.id.tv_violation_submit:
                submit();
                break;
            default:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
        }
    }

    private void submit() {
        // All four fields are required. For example, an empty type shows the toast and sends
        // nothing.
        if (TextUtils.isEmpty(text(mNum)) || TextUtils.isEmpty(text(mAddress))
                || TextUtils.isEmpty(text(mDescribe)) || TextUtils.isEmpty(text(mType))) {
            ToastUtil.showShortToast("请填写完整的举报信息");
            return;
        }
        // The progress dialog is dismissed in both onSuccess and onError.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交...");
        OkHttpUtils.post(NetConfig.VIOLATION_REPORT).tag(this)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .params("de_license", text(mNum))
                .params("de_address", text(mAddress))
                .params("de_infor", text(mDescribe))
                .params("de_type", text(mType))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        dialog.dismiss();
                        try {
                            // Any other code, or a body without an integer code, falls through to
                            // "举报失败" and keeps the form open for a retry.
                            if (new JSONObject(s).getInt("code") == NetConfig.REQUEST_OK) {
                                ToastUtil.showShortToast("举报成功");
                                JumpUtil.newInstance().finishRightTrans(ViolationActivity.this);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast("举报失败");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        dialog.dismiss();
                        ToastUtil.noNAR();
                    }
                });
    }
}
