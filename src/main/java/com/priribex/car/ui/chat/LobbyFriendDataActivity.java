/*
 * Shows a saved friend's profile, read from the local friend table by the "id" extra, and lets the
 * user open a chat, delete the friend, change the remark name or report them. initData draws the
 * views from the local record, then fires a refresh request whose reply later replaces only the
 * vehicle-verification text. The "more" button builds a popup whose three actions lead to
 * showDeleteFriend, upNotes or ReportActivity. The delete and remark callbacks update the local
 * table, set the app-wide refresh flag and dismiss the popup. When ReportActivity closes itself it
 * sets the static isReport flag, so onStart here closes the popup on return.
 */
package com.priribex.car.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;
import com.priribex.car.view.DeleteFriendDialog;
import com.priribex.car.view.NotesDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;


import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LobbyFriendDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private CircleImageView mIcon;
    private TextView mName, mNickName, mAge, mAutograph, mCity, mProve, mChat, mMore;
    private ImageView mSex;
    private FriendEntity mFriend;
    private PopupWindow mPopupWindow;
    /**
     * Counts failed conversation-removal attempts across every removeLobby call. Nothing resets
     * it, so removeConversation runs at most three times per activity instance: first call, then
     * retries at counts 1 and 2, then it stops at 3.
     */
    private int mRemoveTries;

    /**
     * Static, so ReportActivity can set it without a reference to this screen; onStart reads it
     * and clears it.
     */
    public static boolean isReport = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_friend_data);
        initView();
        initData();
        setListener();
    }

    /**
     * Returning from the report screen with the flag set means a report was just made, so the
     * still-open "more" popup is closed and the flag is reset to stay one-shot.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isReport) {
            isReport = false;
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    private void setListener() {
        mChat.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    private void initView() {
        // Clears a true value left by an earlier instance, so this screen's first onStart does not
        // act on a report made from a different profile.
        isReport = false;
        mMore = (TextView) findViewById(R.id.tv_friend_more);
        mBack = (ImageView) findViewById(R.id.iv_friend_back);
        mChat = (TextView) findViewById(R.id.tv_friend_message);
        mIcon = (CircleImageView) findViewById(R.id.civ_friend_icon);
        mName = (TextView) findViewById(R.id.tv_friend_nickName);
        mNickName = (TextView) findViewById(R.id.tv_friend_name);
        mAge = (TextView) findViewById(R.id.tv_friend_age);
        mSex = (ImageView) findViewById(R.id.iv_friend_sex);
        mAutograph = (TextView) findViewById(R.id.tv_friend_autograph);
        mCity = (TextView) findViewById(R.id.tv_friend_city);
        mProve = (TextView) findViewById(R.id.tv_friend_prove);
    }


    /**
     * Expects "id" as the decimal text of the local friend row's key; Integer.parseInt throws on
     * anything else. A "type" extra equal to "GONE" hides the chat button; any other value, or
     * none, shows it.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String id = bundle.getString("id");
        String type = bundle.getString("type");
        FriendDao dao = new FriendDao(this);
        mFriend = dao.findById(Integer.parseInt(id));
        // The request runs asynchronously and its return value is discarded; the only lasting
        // effect is the later update of mFriend's car_prove and the mProve label.
        request(mFriend, mFriend.getUs_id());

        if (type != null)
            mChat.setVisibility(type.equals("GONE") ? View.GONE : View.VISIBLE);
        else mChat.setVisibility(View.VISIBLE);

        // The remark name wins over the account name; the account name goes in parentheses in the
        // second label.
        mName.setText(mFriend.getNickName() != null ? mFriend.getNickName() : mFriend.getName());
        mNickName.setText(mFriend.getName() != null ? String.format("(%s)", mFriend.getName()) : "");
        mNickName.setVisibility(mFriend.getNickName() != null ? View.GONE : View.VISIBLE);
        // This second visibility call replaces the one above: the bracketed name shows only when
        // the remark differs from it, e.g. remark "Tom" with name "Tom" hides it.
        mNickName.setVisibility(!mFriend.getNickName().equals(mFriend.getName()) ? View.VISIBLE : View.GONE);
        // Only the exact value "男" selects the boy icons; every other value, including an empty
        // one, selects the girl icons.
        boolean sex = mFriend.getSex().equals("男");
        mSex.setImageResource(sex ? R.drawable.sex_b : R.drawable.sex_g);
        Picasso.with(this).load(mFriend.getImg())
                .placeholder(sex ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl)
                .error(R.drawable.sex_icon_g)
                .resize(200, 200)
                .centerCrop()
                .into(mIcon);
        mAge.setText(StringUtil.getAge(mFriend.getBirthday()));
        // A signature that is empty after trimming is replaced by placeholder text and drawn in
        // the grey black_4 colour; a non-blank one keeps the layout's colour.
        mAutograph.setText(mFriend.getCharacter().trim().isEmpty() ? "这家伙很懒,什么都没有留下" : mFriend.getCharacter());
        if (mFriend.getCharacter().trim().isEmpty()) {
            mAutograph.setTextColor(getResources().getColor(R.color.black_4));
        }
        mCity.setText(String.format("城市: %s", mFriend.getAddress()));
        mProve.setText(String.format("认证车辆: %s", mFriend.getCar_prove()));
    }

    /**
     * Posts us_id to REFRESH, and only when the reply's code equals REQUEST_OK copies
     * result.us_infor into the friend and the label. It returns mFriend as it is at call time,
     * before any reply arrives.
     */
    private FriendEntity request(FriendEntity friend, int id) {
        PostRequest request = OkHttpUtils.post(NetConfig.REFRESH);
        request.params("us_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            int code = object.getInt("code");
                            if (code == NetConfig.REQUEST_OK) {
                                JSONObject result = object.getJSONObject("result");
                                String carProve = result.getString("us_infor");//车辆认证
                                friend.setCar_prove(carProve);
                                mFriend = friend;
                                mProve.setText(String.format("认证车辆: %s", carProve));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mFriend = friend;
                    }
                });

        return mFriend;
    }

    /**
     * The chat case first gives the IM kit the friend's local _id, remark name and avatar, then
     * opens the private chat under that id, then stores chat_type "GONE" on the logged-in user's
     * local row.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.iv_friend_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.tv_friend_message:
                //获取IMkit对象,转到对话页面
                RongIM.getInstance()
                        .refreshUserInfoCache(new UserInfo(String.valueOf(mFriend.get_id()),
                                mFriend.getNickName(), Uri.parse(mFriend.getImg())));
                RongIM.getInstance().startPrivateChat(this, String.valueOf(mFriend.get_id()), mFriend.getNickName());
                UserDao userDao = new UserDao(this);
                UserEntity userEntity = userDao.userLogin();
                userEntity.setChat_type("GONE");
                userDao.upDate(userEntity);
                userDao.closeDB();
                break;
            case R.id.tv_friend_more:
                showPopupMore();
                break;
        }
    }

    /**
     * 好友更多功能框
     */
    private void showPopupMore() {
        // Each tap builds a new full-screen, focusable popup and replaces mPopupWindow, so later
        // dismiss calls act on the newest one. Tapping the rl_more_popup background closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_user_more, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(mMore, Gravity.BOTTOM, 0, 0);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_more_popup);
        TextView delete = (TextView) view.findViewById(R.id.tv_more_btn1);//删除好友
        TextView notes = (TextView) view.findViewById(R.id.tv_more_btn2);//修改备注
        TextView report = (TextView) view.findViewById(R.id.tv_more_btn3);//举报用户
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteFriend();
            }
        });
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upNotes();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.newInstance().jumpRight(LobbyFriendDataActivity.this, ReportActivity.class, String.valueOf(mFriend.get_id()));
            }
        });

    }

    /**
     * Dialog.删除好友
     */
    private void showDeleteFriend() {
        // On "yes" it posts the server relation id fr_id, not the local _id, to DELETE_FRIEND.
        // Success clears the local row and the IM conversation, sets the refresh flag and closes
        // the dialog, the popup and the activity. An error only shows a toast and leaves the
        // dialog open.
        final DeleteFriendDialog dialog = DeleteFriendDialog.newInstance(this).showDialog();
        dialog.setYesOnclickListener(new DeleteFriendDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                PostRequest request = OkHttpUtils.post(NetConfig.DELETE_FRIEND);
                request.params("fr_id", mFriend.getFr_id())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                //删除数据
                                FriendDao friendDao = new FriendDao(LobbyFriendDataActivity.this);
                                // The reply body is not read, so any response that reaches
                                // onSuccess deletes the local row.
                                friendDao.delete(mFriend.get_id());
                                friendDao.closeDB();
                                //删除会话
                                removeLobby();
                                App.getApp().setRefresh(true);
                                //关闭更多弹框
                                dialog.dismiss();
                                mPopupWindow.dismiss();
                                //关闭页面
                                JumpUtil.newInstance().finishRightTrans(LobbyFriendDataActivity.this);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastUtil.noNAR();
                            }
                        });
            }
        });
        dialog.setNoOnclickListener(new DeleteFriendDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 删除气泡
     */
    private void removeLobby() {
        // Removes the private conversation keyed by the friend's local _id. A false result or an
        // error retries through the shared mRemoveTries counter until it reaches 3.
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(mFriend.get_id()), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (!aBoolean && ++mRemoveTries < 3) removeLobby();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (++mRemoveTries < 3) removeLobby();
            }
        });
    }

    /**
     * 修改备注
     */
    private void upNotes() {
        // Pre-fills the dialog with the remark name, or the account name when the remark is empty.
        final NotesDialog dialog = NotesDialog.newInstance(this)
                .setMessage(mFriend.getNickName().isEmpty() ? mFriend.getName() : mFriend.getNickName())
                .showDialog();
        dialog.setYesOnclickListener(new NotesDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(final String content) {
                PostRequest request = OkHttpUtils.post(NetConfig.UP_NOTES);
                // A null entry falls back to the name currently shown, so the server always
                // receives some text.
                request.params("fr_id", mFriend.getFr_id())
                        .params("fr_nickname", content != null ? content :
                                mFriend.getNickName().isEmpty() ? mFriend.getName() : mFriend.getNickName())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                FriendDao dao = new FriendDao(LobbyFriendDataActivity.this);
                                // Stores the entered text exactly as sent, even when it is null.
                                // This callback has no onError override, so a failure leaves both
                                // the dialog and the popup open.
                                mFriend.setNickName(content);
                                dao.upDate(mFriend);
                                dao.closeDB();
                                mName.setText(mFriend.getNickName());
                                mNickName.setText(String.format("(%s)", mFriend.getName()));
                                ToastUtil.showShortToast("修改成功！");
                                dialog.dismiss();
                                mPopupWindow.dismiss();
                                App.getApp().setRefresh(true);
                            }
                        });
            }
        });
    }
}
