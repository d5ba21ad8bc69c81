/*
 * Collects free-text feedback and posts it to the server. onCreate binds the back icon, the submit
 * label and the content field, focuses the field and routes both taps through onClick. Submit
 * reads the trimmed text and rejects it if it is empty. Otherwise it shows a blocking progress
 * dialog and posts the current user's id with the text. The callback closes the screen on a true
 * status and dismisses the dialog on every outcome.
 */
package com.priribex.car.ui.personal.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mSubmit;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        initView();
        setListener();
    }

    private void setListener() {
        // requestFocus puts the cursor in the content field as soon as the screen opens.
        mContent.requestFocus();
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_feedback_back);
        mSubmit = (TextView) findViewById(R.id.tv_feedback_submit);
        mContent = (EditText) findViewById(R.id.et_feedback_content);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {

            switch (v.getId()) {
                case R.id.iv_feedback_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.tv_feedback_submit:
                    aboutSubmit();
                    break;
            }
        }
    }

    private void aboutSubmit() {
        // Trimming makes text of only spaces count as empty: "   " becomes "" and triggers the
        // empty-feedback toast instead of a request.
        String content = mContent.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast("意见反馈不能为空");
        } else {
            final ProgressDialog dialog = ProgressDialog.show(this, null, "正在提交...");
            PostRequest postRequest = OkHttpUtils.post(NetConfig.PROPOSAL);

            // us_id comes from the user held by App, so a logged-in user is expected here;
            // pp_infor carries the trimmed text.
            postRequest.params("us_id", App.getApp().getUserEntity().get_id())
                    .params("pp_infor", content).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject json = new JSONObject(s);
                        boolean status = json.getBoolean("status");
                        // A false status leaves the screen open with the text kept and shows no
                        // toast; the dialog is still dismissed below.
                        if (status) {
                            JumpUtil.newInstance().finishRightTrans(FeedbackActivity.this);
                            mContent.setText("");
                            ToastUtil.showShortToast("提交成功,感谢您的宝贵意见！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This call sits after the try, so the dialog also closes when the body is not
                    // valid JSON.
                    dialog.dismiss();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A network or HTTP failure shows the ToastUtil.noNAR message and closes the
                    // dialog, and the typed text stays in the field.
                    ToastUtil.noNAR();
                    dialog.dismiss();
                }
            });
        }


    }
}
