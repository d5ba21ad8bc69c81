/*
 * Sends a friend request to the user passed in the `"user"` Serializable extra. The screen shows
 * that user's nickname, age from birthday, sex icon, city and avatar, with the remark pre-filled
 * with their nickname and the message with the logged-in user's nickname. Send posts `QUERY_ADD`.
 * If the response holds an `"au_id"`, the request is immediately accepted through
 * `AGREE_ADD_FRIEND`, `App`'s refresh flag is set and the screen closes; otherwise a success toast
 * is shown and the screen closes.
 */
package com.priribex.car.ui.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.MaxTextLengthFilter;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;


import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LobbyAddFriendActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView mIcon;
    private TextView mNickName, mAge, mCity, mSend;
    private ImageView mBack, mSex;
    private EditText mNotes, mInfo;

    /**
     * Target user from the intent; it must be present, because `initData` dereferences it before
     * anything else.
     */
    private UserEntity mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_friend_add);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        mUser = (UserEntity) getIntent().getSerializableExtra("user");
        // The sex flag chooses both the sex icon and the avatar shown when loading fails.
        boolean sex = mUser.getSex().equals("男");
        mNickName.setText(mUser.getNickname());
        mAge.setText(StringUtil.getAge(mUser.getBirthday()));
        mSex.setImageResource(sex ? R.drawable.sex_b : R.drawable.sex_g);
        mNotes.setText(mUser.getNickname());
        // Puts the cursor after the pre-filled nickname so typing continues at the end.
        mNotes.setSelection(mUser.getNickname().length());
        // The same placeholder shows for both sexes while loading; the image is scaled to 200 by
        // 200 and center-cropped.
        Picasso.with(this).load(mUser.getImg()).placeholder(R.drawable.sex_icon_boy)
                .error(sex ? R.drawable.sex_icon_g : R.drawable.sex_icon_girl)
                .resize(200, 200).centerCrop().into(mIcon);
        mCity.setText(mUser.getAddress());
        mInfo.setTextColor(getResources().getColor(R.color.black_4));
        mInfo.setText("我是" + App.getApp().getUserEntity().getNickname());
        // Cursor goes to the end of the pre-filled message.
        mInfo.setSelection(mInfo.getText().length());
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }

    private void initView() {
        mIcon = (CircleImageView) findViewById(R.id.civ_friend_add_icon);
        mBack = (ImageView) findViewById(R.id.iv_friend_add_back);
        mSex = (ImageView) findViewById(R.id.iv_friend_add_sex);
        mSend = (TextView) findViewById(R.id.tv_friend_add_btn);
        mNickName = (TextView) findViewById(R.id.tv_friend_add_nickName);
        mAge = (TextView) findViewById(R.id.tv_friend_add_age);
        mCity = (TextView) findViewById(R.id.tv_friend_add_city);
        mNotes = (EditText) findViewById(R.id.et_friend_add_notes);
        // The remark is limited by `MaxTextLengthFilter` with a bound of 9.
        mNotes.setFilters(new InputFilter[]{new MaxTextLengthFilter(this, 9)});
        mInfo = (EditText) findViewById(R.id.et_friend_add_info);
        mInfo.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_friend_add_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_friend_add_btn:
                request();
                break;
        }
    }

    private void request() {
        // With no network, only a toast is shown and nothing is sent.
        if (NetUtil.isNetAvailable(this)) {
            final ProgressDialog dialog = ProgressDialog.show(this, null, "正在添加...");
            OkHttpUtils.post(NetConfig.QUERY_ADD).params("us_id1", App.getApp().getUserEntity().get_id())
                    .params("us_id2", mUser.get_id())
                    .params("au_infor", mInfo.getText().toString())
                    .params("au_name", mNotes.getText().toString().isEmpty() ? mUser.getNickname() : mNotes.getText().toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // An `"au_id"` in the response makes the client accept the request
                        // immediately; the progress dialog is passed along so `agree` can dismiss
                        // it when that call ends.
                        if (jsonObject.has("au_id")) {
                            agree(jsonObject.getInt("au_id"), dialog);
                        } else {
                            ToastUtil.showShortToast("好友请求发送成功！");
                            dialog.dismiss();
                            JumpUtil.newInstance().finishRightTrans(LobbyAddFriendActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    dialog.dismiss();
                    ToastUtil.noNAR();
                    // On a failed request the toast is shown and the screen closes.
                    JumpUtil.newInstance().finishRightTrans(LobbyAddFriendActivity.this);
                }
            });
        } else ToastUtil.noNetAvailable();
    }

    private void agree(int auId, final ProgressDialog dialog) {
        // `fr_nickname` uses the same empty-remark fallback as `au_name`, while `au_infor` carries
        // the target's nickname.
        OkHttpUtils.post(NetConfig.AGREE_ADD_FRIEND).params("au_id", auId).params("au_infor", mUser.getNickname())
                .params("fr_nickname", mNotes.getText().toString().isEmpty() ? mUser.getNickname() : mNotes.getText().toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                dialog.dismiss();
                // Sets `App`'s refresh flag after the friendship is accepted.
                App.getApp().setRefresh(true);
                JumpUtil.newInstance().finishRightTrans(LobbyAddFriendActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dialog.dismiss();
                // On failure the screen stays open, so the user can tap Send again.
                ToastUtil.showShortToast("服务器瞌睡了，请稍后重试！");
            }
        });
    }
}
