/*
 * Shows the profile of a user who is not a friend, fetched from the server by the "id" extra, with
 * buttons to add them, message them or report them. initData requests the profile only when the
 * network is available. queryData fills mUserEntity from the reply and calls setFriend to draw it.
 * Until a load succeeds, the click handlers treat an _id of 0 as "profile not loaded" and ignore
 * report, message and add taps. Adding a friend passes the whole loaded entity to
 * LobbyAddFriendActivity.
 */
package com.priribex.car.ui.chat;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;


import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LobbyNoFriendDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack, mSex;
    private TextView mReport, mNickName, mAge, mAddress, mAdd, mMessage, mAutograph, mProve, mPrompt;
    private CircleImageView mIcon;
    /**
     * Holds the launch extras: "id" for the request and "type" for the message button's visibility
     * in setFriend.
     */
    private Bundle mBundle;
    /**
     * Created empty in initData and filled field by field only after a successful reply, so an _id
     * of 0 marks a profile that has not loaded.
     */
    private UserEntity mUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_nofriend_data);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        mAdd.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mMessage.setOnClickListener(this);
    }

    private void initData() {
        mBundle = getIntent().getExtras();
        mUserEntity = new UserEntity();
        if (NetUtil.isNetAvailable(this)) {
            queryData();
        } else {
            ToastUtil.noNetAvailable();
        }
    }

    /*请求用户信息*/
    private void queryData() {
        // The blocking progress dialog is dismissed on every path: after the try block on success,
        // including after a JSON failure, and inside onError.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在加载...");
        PostRequest request = OkHttpUtils.post(NetConfig.REFRESH);
        request.params("us_id", mBundle.getString("id"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Unlike the friend screen, this reply is judged by its boolean
                            // "status" field. A false status shows the no-reply toast and leaves
                            // the views empty.
                            boolean status = object.getBoolean("status");
                            if (status) {
                                JSONObject result = object.getJSONObject("result");
                                // A missing key throws JSONException before setFriend runs, so the
                                // fields set up to that point stay in mUserEntity but nothing is
                                // drawn.
                                mUserEntity.set_id(result.getInt("us_id"));
                                mUserEntity.setImg(result.getString("us_img"));
                                mUserEntity.setNickname(result.getString("us_nickname"));
                                mUserEntity.setBirthday(result.getString("us_birthday"));
                                mUserEntity.setCharacter(result.getString("us_autograph"));
                                mUserEntity.setSex(result.getString("us_sex"));
                                mUserEntity.setAddress(result.getString("us_address"));
                                mUserEntity.setAuthentication(result.getString("us_infor"));
                                setFriend();
                            } else {
                                ToastUtil.noNAR();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        dialog.dismiss();
                    }
                });
    }


    /*加载页面数据*/
    private void setFriend() {
        // Only the exact value "男" selects the boy icons and placeholder; any other value selects
        // the girl ones.
        boolean sex = mUserEntity.getSex().equals("男");
        String type = mBundle.getString("type");
        mNickName.setText(mUserEntity.getNickname());
        mAge.setText(StringUtil.getAge(mUserEntity.getBirthday()));
        mSex.setImageResource(sex ? R.drawable.sex_b : R.drawable.sex_g);
        Picasso.with(this).load(mUserEntity.getImg())
                .placeholder(sex ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl)
                .error(R.drawable.sex_icon_g)
                .resize(200, 200)
                .centerCrop()
                .into(mIcon);
        mAddress.setText(String.format("地址: %s", mUserEntity.getAddress()));
        // An empty signature shows placeholder text in black_4; a real one uses black_1.
        mAutograph.setText(StringUtil.isEmpty(mUserEntity.getCharacter()) ? "这家伙很懒，什么都没有留下！" : mUserEntity.getCharacter());
        mAutograph.setTextColor(StringUtil.isEmpty(mUserEntity.getCharacter()) ?
                getResources().getColor(R.color.black_4) : getResources().getColor(R.color.black_1));
        mProve.setText(String.format("认证车辆: %s", mUserEntity.getAuthentication()));
        // The hint line appears only when the verification text equals "未认证" exactly.
        mPrompt.setVisibility(mUserEntity.getAuthentication().equals("未认证") ? View.VISIBLE : View.GONE);
        // A "type" extra of "GONE" hides the message button; any other value or none shows it.
        if (type != null)
            mMessage.setVisibility(type.equals("GONE") ? View.GONE : View.VISIBLE);
        else mMessage.setVisibility(View.VISIBLE);
    }

    private void initView() {
        //ImageView
        mBack = (ImageView) findViewById(R.id.iv_no_friend_back);
        //TextView
        mReport = (TextView) findViewById(R.id.tv_no_friend_report);
        //CircleImageView
        mIcon = (CircleImageView) findViewById(R.id.civ_no_friend_icon);
        //TextView
        mNickName = (TextView) findViewById(R.id.tv_no_friend_nickName);
        mAge = (TextView) findViewById(R.id.tv_no_friend_age);
        //ImageView
        mSex = (ImageView) findViewById(R.id.iv_no_friend_sex);
        //TextView
        mAddress = (TextView) findViewById(R.id.tv_no_friend_city);
        mAdd = (TextView) findViewById(R.id.tv_no_friend_add);
        mMessage = (TextView) findViewById(R.id.tv_no_friend_message);
        mAutograph = (TextView) findViewById(R.id.tv_no_friend_autograph);
        mProve = (TextView) findViewById(R.id.tv_no_friend_aut);
        mPrompt = (TextView) findViewById(R.id.tv_no_friend_content);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.iv_no_friend_back:
                JumpUtil.newInstance().finishRightTrans(LobbyNoFriendDataActivity.this);
                break;
            case R.id.tv_no_friend_report:
                if (mUserEntity.get_id() == 0) break;//资料未加载
                JumpUtil.newInstance().jumpRight(LobbyNoFriendDataActivity.this, ReportActivity.class, String.valueOf(mUserEntity.get_id()));
                break;
            case R.id.tv_no_friend_add:
                //添加好友申请
                addFriend();
                break;
            case R.id.tv_no_friend_message:
                // The IM cache is refreshed with the loaded id, nickname and avatar before the
                // chat opens. The logged-in user's local chat_type is then set to "GONE", the same
                // as on the friend screen.
                if (mUserEntity.get_id() == 0) break;//资料未加载
                //获取IMkit对象,转到对话页面
                RongIM.getInstance()
                        .refreshUserInfoCache(new UserInfo(String.valueOf(mUserEntity.get_id()),
                                mUserEntity.getNickname(), Uri.parse(mUserEntity.getImg())));
                RongIM.getInstance().startPrivateChat(this, String.valueOf(mUserEntity.get_id()), mUserEntity.getNickname());
                UserDao userDao = new UserDao(this);
                UserEntity userEntity = userDao.userLogin();
                userEntity.setChat_type("GONE");
                userDao.upDate(userEntity);
                userDao.closeDB();
                break;
        }
    }

    /**
     * Checks the network before the loaded check, so with no network the toast shows even if
     * nothing has loaded.
     */
    private void addFriend() {
        //添加好友申请
        if (NetUtil.isNetAvailable(LobbyNoFriendDataActivity.this)) {
            if (mUserEntity.get_id() == 0) return;//资料未加载
            Bundle bundle = new Bundle();
            // The whole entity goes under the key "user", which requires UserEntity to be
            // Serializable.
            bundle.putSerializable("user", mUserEntity);
            JumpUtil.newInstance().jumpRight(LobbyNoFriendDataActivity.this, LobbyAddFriendActivity.class, bundle);
        } else {
            ToastUtil.noNetAvailable();
        }
    }
}
