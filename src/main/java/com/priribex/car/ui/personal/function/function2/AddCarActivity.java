/*
 * Collects a new car's details from six text fields and posts them, with the current user's id, to
 * the car-add endpoint. A submit click first checks that the plate and brand fields are filled.
 * addCar then builds the request from the KEYS/IDS arrays. On a success code the page opens the
 * carport screen and closes itself; otherwise it shows a failure toast.
 */
package com.priribex.car.ui.personal.function.function2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.ui.personal.function.CarportActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆：role/add.do，成功后回到车库
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    //CarEntity 中由用户填写的字段，与输入框一一对应
    private static final String[] KEYS = {"ro_license", "ro_brand", "ro_name", "ro_grade", "ro_identify", "ro_engine"};
    /**
     * Parallel to KEYS: the field found by IDS[i] supplies the value sent under KEYS[i], so both
     * arrays must keep the same length and order.
     */
    private static final int[] IDS = {R.id.et_addCar_license, R.id.et_addCar_brand, R.id.et_addCar_name,
            R.id.et_addCar_grade, R.id.et_addCar_identify, R.id.et_addCar_engine};
    private final EditText[] mFields = new EditText[IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText("添加车辆");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        findViewById(R.id.tv_addCar_submit).setOnClickListener(this);
        for (int i = 0; i < IDS.length; i++) {
            mFields[i] = findViewById(IDS[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and submit get this listener, so any view other than submit here is
        // the back icon and just closes the page.
        if (v.getId() != R.id.tv_addCar_submit) {
            JumpUtil.newInstance().finishRightTrans(this);
        } else if (TextUtils.isEmpty(text(0)) || TextUtils.isEmpty(text(1))) {
            // Indexes 0 and 1 are plate and brand; text() trims, so input of only spaces counts as
            // empty.
            ToastUtil.showShortToast("请输入车牌号和品牌");
        } else {
            addCar();
        }
    }

    private String text(int i) {
        return mFields[i].getText().toString().trim();
    }

    private void addCar() {
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交...");
        PostRequest request = OkHttpUtils.post(NetConfig.CARPORT_ADD).tag(this)
                .params("us_id", App.getApp().getUserEntity().get_id());
        for (int i = 0; i < KEYS.length; i++) {
            // Optional fields left blank are still sent, as empty strings.
            request.params(KEYS[i], text(i));
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Dismissed before parsing, so the spinner closes whether the response is
                // accepted, rejected or unparseable.
                dialog.dismiss();
                try {
                    if (new JSONObject(s).getInt("code") == NetConfig.REQUEST_OK) {
                        //回到车库（已打开则回到原车库并刷新）
                        startActivity(new Intent(AddCarActivity.this, CarportActivity.class).putExtra("string", "carport")
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        // The explicit finish matters when no carport screen was on the stack:
                        // CLEAR_TOP then has nothing to clear, and this page would otherwise stay
                        // behind the new one.
                        JumpUtil.newInstance().finishRightTrans(AddCarActivity.this);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both for a non-OK code and for a JSON parse failure.
                ToastUtil.showShortToast("添加失败");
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
