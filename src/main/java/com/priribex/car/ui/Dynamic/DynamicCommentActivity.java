/*
 * Lets the user write a reply to a post and send it to the server. onCreate finds the views, reads
 * the post id and a type code from the launching intent, then attaches the click handler. Tapping
 * the issue view checks connectivity, trims and URL-encodes the text, and calls issue. issue picks
 * the endpoint and parameter names from the type code and posts the reply with the current user's
 * id. A "200" code in the JSON answer closes the screen, and the request is tagged with the
 * activity so onDestroy can cancel it.
 */
package com.priribex.car.ui.Dynamic;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCommentActivity extends BaseActivity implements View.OnClickListener{


    private ImageView mBack;
    private TextView mIssue;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();
        initData();
        setListener();
    }

    /**
     * Both are filled by initData from the intent extras; mType must be one of "1" to "4" for
     * issue to choose an endpoint.
     */
    private String mPostId;
    private String mType;

    private void initData() {
        // The launching intent must carry extras with "postId" and "type"; DynamicDetailsActivity
        // supplies both under these keys.
        Bundle bundle = getIntent().getExtras();
        mPostId = bundle.getString("postId");
        mType = bundle.getString("type");
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mIssue.setOnClickListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_comment_back);
        mIssue = (TextView) findViewById(R.id.tv_comment_issue);
        mContent = (EditText) findViewById(R.id.et_comment_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comment_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_comment_issue:
                if(NetUtil.isNetAvailable(this)){
                    try {
                        // Trimming happens before encoding, so whitespace-only input becomes ""
                        // and is rejected below; the encoded form is what gets sent, e.g. "a b"
                        // goes out as "a+b".
                        String content = URLEncoder.encode(mContent.getText().toString().trim(),"UTF-8");
                        if(!content.isEmpty()){
                            issue(content);
                        }else{
                            ToastUtil.showShortToast("没有内容的评论不能为空哦亲！");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.noNetAvailable();
                }
                break;
        }
    }

    private void issue(String content) {

        String url = null;
        String type = null;
        String contentType = null;
        // Each type code chooses the endpoint, the name of the post-id parameter and the name of
        // the content parameter; any other code leaves all three null.
        switch (mType) {
            case "1":
                url = NetConfig.DISCUSS_COMMENT;
                type = "ne_id";
                contentType = "np_content";
                break;
            case "2":
                url = NetConfig.DISCUSS_BELLE;
                type = "be_id";
                contentType = "bp_content";
                break;
            case "3":
                url = NetConfig.DISCUSS_NEWS;
                type = "cn_id";
                contentType = "ca_content";
                break;
            case "4":
                url = NetConfig.DISCUSS_QUESTIONS;
                type = "pb_id";
                contentType = "pp_content";
                break;
        }

        // The dialog is shown before the request starts and is dismissed in both onSuccess and
        // onError.
        final ProgressDialog dialog = ProgressDialog.show(this,null,"正在加载...");

        // mPostId must be a decimal integer string, or parseInt throws NumberFormatException;
        // tag(this) is what lets onDestroy cancel this request.
        PostRequest post = OkHttpUtils.post(url).tag(this)
                .params("us_id",App.getApp().getUserEntity().get_id())
                .params(contentType,content)
                .params(type,Integer.parseInt(mPostId));

        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    // Only "200" and "400" are acted on; any other code, or a JSONException, just
                    // leaves the screen open with the dialog already dismissed.
                    switch (object.getString("code")) {
                        case "200":
                            ToastUtil.showShortToast(object.getString("msg"));
                            // Closing returns to DynamicDetailsActivity, whose onStart reloads the
                            // post, so the new reply shows up there.
                            JumpUtil.newInstance().finishRightTrans(DynamicCommentActivity.this);
                            break;
                        case "400":
                            ToastUtil.showShortToast(object.getString("msg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.noNAR();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, so its callbacks do not act on a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
