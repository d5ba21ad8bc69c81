/*
 * Runs a chat screen for the conversation named by the `targetId` query parameter of the launching
 * Uri. It registers itself with RongIM as the user info provider, which fetches a profile over
 * HTTP and pushes it into RongIM's cache. Portrait taps lead to the personal page or to a friend
 * or non-friend detail screen, judged against friend ids that `onStart` reloads from `FriendDao`.
 * Leaving clears the stored chat type; for chat type "2" it first posts to `EXIT_LOBBY`, then
 * removes the group conversation and opens `MainActivity`. `onStart` also closes the screen when
 * `App`'s EXIT flag is 1, which `GroupSettingActivity` sets after leaving a group.
 */
package com.priribex.car.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseFragmentActivity;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.GroupUserEntity;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener, RongIM.UserInfoProvider {

    /**
     * Conversation id from the Uri's `targetId`; it must be numeric, because `Integer.parseInt`
     * reads it for the ch id and for `EXIT_LOBBY`.
     */
    private String sId;
    private ImageView mBack;
    private TextView mTitle;
    private ImageView mGroupData;
    /**
     * Snapshot of the logged-in user read once in `initData`. `leaveChat` branches on this copy's
     * chat type, not on the stored copy it has just cleared.
     */
    private UserEntity mUserEntity;
    /**
     * Friend ids rebuilt on each `onStart`, so friends added on another screen count when the user
     * comes back here.
     */
    private List<Integer> mIds;
    /**
     * Shared by every retry of `removeLobby` and never reset, so at most three
     * `removeConversation` calls happen in this activity's lifetime.
     */
    private int mRemoveTries;
    private List<GroupUserEntity> mUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_lobby);
        // Makes RongIM call `getUserInfo` below for ids it has no profile for.
        RongIM.setUserInfoProvider(this, true);
        // `initView` must run first, because `initData` writes to `mTitle` and `mGroupData` and
        // `setListener` attaches to the views it finds.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // `GroupSettingActivity` sets 1 after a successful group exit; setting 2 afterwards stops
        // the next `onStart` from closing the screen again.
        if (App.getApp().getEXIT() == 1) {
            hideKeyboard();
            UserDao userDao = new UserDao(this);
            UserEntity userEntity = userDao.userLogin();
            userEntity.setChat_type("");
            userDao.upDate(userEntity);
            userDao.closeDB();
            JumpUtil.newInstance().finishRightTrans(this);
            App.getApp().setEXIT(2);
        }
        // Reloaded on every start, so `mIds` is non-null before any portrait tap can reach
        // `jumpLookUserData`.
        FriendDao friendDao = new FriendDao(this);
        List<FriendEntity> friendEntities = friendDao.find();
        mIds = new ArrayList<>();
        if (!friendEntities.isEmpty()) {
            for (int i = 0; i < friendEntities.size(); i++) {
                mIds.add(friendEntities.get(i).get_id());
            }
        }
    }

    private void initData() {
        Uri uri = getIntent().getData();
        // Precondition: the activity is started with a data Uri, since `getData()` is dereferenced
        // directly.
        sId = uri.getQueryParameter("targetId");
        String sName = uri.getQueryParameter("title");
        UserDao userDao = new UserDao(this);
        mUserEntity = userDao.userLogin();
        userDao.closeDB();
        // A missing or empty `title` keeps whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(sName)) mTitle.setText(sName);
        // The group-data icon is hidden for chat types "2" and "GONE" and shown for any other
        // value, including "".
        mGroupData.setVisibility(mUserEntity.getChat_type().equals("2") || mUserEntity.getChat_type().equals("GONE") ? View.GONE : View.VISIBLE);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(mUserEntity.get_id()), mUserEntity.getNickname(), Uri.parse(mUserEntity.getImg())));
        if (mUserEntity.getChat_type().equals("2")) {
            // Stores the conversation id in `App` for `removeLobby` to read back; for example,
            // `targetId` "57" becomes ch id 57, and then the GROUP conversation "57" is removed.
            App.getApp().setCh_Id(Integer.parseInt(sId));
        }
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mGroupData.setOnClickListener(this);
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // Refreshes the cached profile before opening the detail screen; returning true
                // tells RongIM the tap is handled.
                clickUserData(userInfo.getUserId());
                jumpLookUserData(userInfo.getUserId());
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // The remaining callbacks return false, which leaves those events to RongIM's own
                // handling.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    private void jumpLookUserData(String userId) {
        // Compares against `App`'s current user, not `mUserEntity`, to decide whether the portrait
        // is the user's own.
        if (userId.equals(String.valueOf(App.getApp().getUserEntity().get_id()))) {
            JumpUtil.newInstance().jumpRight(this, PersonalActivity.class);
        } else {
            // With no friends stored, every other user gets the non-friend screen. Otherwise, for
            // example, `mIds` [12, 30] and userId "30" lead to `LobbyFriendDataActivity`, while
            // "31" leads to `LobbyNoFriendDataActivity`.
            if (!mIds.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("id", userId);
                // Passes this chat's type on to the detail screen; `GroupSettingActivity` passes
                // "2" in the same place.
                bundle.putString("type", mUserEntity.getChat_type());
                JumpUtil.newInstance().jumpRight(this, mIds.contains(Integer.parseInt(userId)) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("id", userId);
                bundle.putString("type", mUserEntity.getChat_type());
                JumpUtil.newInstance().jumpRight(this, LobbyNoFriendDataActivity.class, bundle);
            }
        }
    }

    private void clickUserData(String userId) {
        for (GroupUserEntity user : mUserList) {
            // RongIM ids are strings, so the numeric id is turned into a string before comparing;
            // every matching entry is pushed into the cache.
            if (String.valueOf(user.getUserId()).equals(userId)) {
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(user.getUserId()), user.getNickName(), Uri.parse(user.getIcon())));
            }
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_lobby_chat_back);
        mTitle = (TextView) findViewById(R.id.tv_lobby_chat_title);
        mGroupData = (ImageView) findViewById(R.id.iv_lobby_chat_data);
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        // `final` so the callback can fill it once the response arrives.
        final GroupUserEntity userEntity = new GroupUserEntity();
        // The request is asynchronous: the info goes into the cache when it arrives, and null meanwhile
        OkHttpUtils.post(NetConfig.REFRESH).params("us_id", Integer.parseInt(userId))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only a `REQUEST_OK` code updates the cache. Other codes are ignored,
                            // and JSON errors are only printed.
                            if (jsonObject.getInt("code") == NetConfig.REQUEST_OK) {
                                JSONObject result = jsonObject.getJSONObject("result");
                                userEntity.setUserId(result.getInt("us_id"));
                                userEntity.setNickName(result.getString("us_nickname"));
                                userEntity.setIcon(result.getString("us_img"));
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(String.valueOf(userEntity.getUserId()), userEntity.getNickName(), Uri.parse(userEntity.getIcon())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                    }
                });
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_lobby_chat_back:
                    leaveChat();
                    break;
                case R.id.iv_lobby_chat_data:
                    // `GroupSettingActivity` reads its `"string"` extra and parses it as the group
                    // id.
                    JumpUtil.newInstance().jumpRight(this, GroupSettingActivity.class, sId);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // `leaveChat` runs first, and the key event still goes on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            leaveChat();
        return super.onKeyDown(keyCode, event);
    }

    private void leaveChat() {
        hideKeyboard();
        // Clears the stored chat type whichever branch follows, so the next screen starts with an
        // empty type.
        UserDao userDao = new UserDao(this);
        UserEntity userEntity = userDao.userLogin();
        userEntity.setChat_type("");
        userDao.upDate(userEntity);
        userDao.closeDB();
        // Chat type "2" must notify the server before the screen closes; every other value closes
        // the screen at once.
        switch (mUserEntity.getChat_type()) {
            case "2":
                exitLobby();
                break;
            default:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
        }
    }

    private void exitLobby() {
        // Only `onSuccess` is handled, so the activity stays open until this request succeeds.
        OkHttpUtils.post(NetConfig.EXIT_LOBBY).params("us_id", App.getApp().getUserEntity().get_id()).params("ch_id", Integer.parseInt(sId))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Removal is asynchronous, so its retries keep running after `finish()`,
                        // which is followed by the jump to `MainActivity`.
                        removeLobby();
                        finish();
                        JumpUtil.newInstance().jumpLeft(ChatActivity.this, MainActivity.class);
                    }
                });
    }

    // Retries, three tries at most, until the lobby conversation has been removed
    private void removeLobby() {
        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, String.valueOf(App.getApp().getCh_Id()), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // A false result or an error each count as one try. Try 1 fails and the count
                // becomes 1, so it retries; try 2 fails and it becomes 2, so it retries again; try
                // 3 fails and the count reaches 3, so it stops.
                if (!aBoolean && ++mRemoveTries < 3) removeLobby();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (++mRemoveTries < 3) removeLobby();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // `getSystemService` can return null, in which case nothing is hidden.
        if (manager != null)
            manager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }
}
