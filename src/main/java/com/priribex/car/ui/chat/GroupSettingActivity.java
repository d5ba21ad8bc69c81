/*
 * Lists the members of the group whose id arrives in the `"string"` extra, loaded from
 * `QUERY_LOBBY_POR` into a pull-to-refresh ListView, and lets the user leave that group. Tapping a
 * member opens the personal page for oneself, or a friend or non-friend detail screen judged
 * against friend ids read from `FriendDao` at tap time. Leaving asks for confirmation and posts
 * `CAR_EXIT_GROUP`. On success it sets `App`'s EXIT flag to 1 so `ChatActivity.onStart` closes the
 * chat, then removes the RongIM group conversation with up to three tries and deletes the local
 * `CarWarehouseDao` row for the group id.
 */
package com.priribex.car.ui.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.GroupUserListAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.db.FriendDao;
import com.priribex.car.entity.GroupUserEntity;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Group id as passed by `ChatActivity`; it must be numeric, because each request and the
     * `CarWarehouseDao` delete parse it with `Integer.parseInt`.
     */
    private String sId;
    private ImageView mBack;
    private TextView mExit;
    private ListView mListView;
    private VerticalSwipeRefreshLayout mSwipe;

    private GroupUserListAdapter mUserListAdapter;
    /**
     * `onItemClick` indexes this list by list position, so it must hold the same entries in the
     * same order as the adapter.
     */
    private List<GroupUserEntity> mUserList;
    /**
     * Counts `removeGroup` calls across retries; it is never reset, so there are three calls at
     * most.
     */
    private int mRemoveTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        sId = getIntent().getStringExtra("string");
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSwipe.setOnRefreshListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_group_setting_back);
        mExit = (TextView) findViewById(R.id.iv_group_setting_exit);
        mSwipe = (VerticalSwipeRefreshLayout) findViewById(R.id.srl_group_setting_swipe);
        mListView = (ListView) findViewById(R.id.lv_group_setting_listView);
    }

    private void initData() {
        mUserList = new ArrayList<>();
        mUserListAdapter = new GroupUserListAdapter(this);
        // The list starts empty, so the ListView shows nothing until `request` fills it.
        mUserListAdapter.addAll(mUserList);
        mListView.setAdapter(mUserListAdapter);
        // The network check runs only for the first load; `onRefresh` calls `request` without it.
        if (NetUtil.isNetAvailable(this))
            request();
        else
            ToastUtil.noNetAvailable();
    }

    private void request() {
        // A blocking progress dialog is shown on every load, pull-to-refresh included.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在获取数据...");
        OkHttpUtils.post(NetConfig.QUERY_LOBBY_POR).params("ch_id", Integer.parseInt(sId)).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The response code is not checked; a missing `"users"` array throws, the
                    // exception is printed, and the list stays unchanged.
                    JSONArray users = jsonObject.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        GroupUserEntity userEntity = new GroupUserEntity();
                        userEntity.setIcon(user.getString("us_img"));
                        userEntity.setNickName(user.getString("us_nickname"));
                        userEntity.setUserId(user.getInt("us_id"));
                        // Entries are appended, so `onRefresh` clears both lists before reloading
                        // to avoid duplicates.
                        mUserList.add(userEntity);
                    }
                    // Stops the pull-to-refresh spinner when this load came from a swipe.
                    if (mSwipe.isRefreshing()) {
                        mSwipe.setRefreshing(false);
                    }
                    // The adapter gets the whole list only after every entry has parsed, so a
                    // malformed member leaves the adapter untouched.
                    mUserListAdapter.addAll(mUserList);
                    mUserListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed after the try block, so the dialog closes even when parsing failed.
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

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_group_setting_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.iv_group_setting_exit:
                    exitGroup();
                    break;
            }
        }
    }

    private void exitGroup() {
        // Confirmation comes first; the exit request is sent only from the Yes handler.
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(this).setMessage1("是否退出该群！").setConfirm("是").showDialog();
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                OkHttpUtils.post(NetConfig.CAR_EXIT_GROUP).params("us_id", App.getApp().getUserEntity().get_id())
                        .params("ch_id", Integer.parseInt(sId)).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // `ChatActivity.onStart` reads this flag when the user returns to the
                        // chat, closes that screen, and resets the flag to 2.
                        App.getApp().setEXIT(1);
                        // Records `exit` = true in the `"isChatExit"` preferences.
                        getSharedPreferences("isChatExit", MODE_PRIVATE).edit().putBoolean("exit", true).apply();
                        // The screen closes before the cleanup below; removal and the delete still
                        // run, because they use `sId` and this activity as context.
                        JumpUtil.newInstance().finishRightTrans(GroupSettingActivity.this);
                        removeGroup();
                        CarWarehouseDao carWarehouseDao = new CarWarehouseDao(GroupSettingActivity.this);
                        // Deletes the locally stored entry keyed by this group id.
                        carWarehouseDao.delete(Integer.parseInt(sId));
                        carWarehouseDao.closeDB();
                    }
                });
                // The dialog closes right after the request is sent, without waiting for the
                // response.
                dialog.dismiss();
            }
        });
    }

    // Retries, three tries at most, until the group conversation has been removed
    private void removeGroup() {
        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, sId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Same rule as in `ChatActivity`: a false result or an error each use one of three
                // tries.
                if (!aBoolean && ++mRemoveTries < 3) removeGroup();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (++mRemoveTries < 3) removeGroup();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The logged-in user's own row opens the personal page instead of a detail screen.
        if (mUserList.get(position).getUserId() == App.getApp().getUserEntity().get_id()) {
            JumpUtil.newInstance().jumpRight(this, PersonalActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(mUserList.get(position).getUserId()));
            // Detail screens opened from here always get type "2".
            bundle.putString("type", "2");
            // Friends are read fresh on each tap, so a friend added moments earlier is recognised.
            FriendDao friendDao = new FriendDao(this);
            List<FriendEntity> friendEntities = friendDao.find();
            List<Integer> userId = new ArrayList<>();
            if (!friendEntities.isEmpty()) {
                for (int i = 0; i < friendEntities.size(); i++) {
                    userId.add(friendEntities.get(i).get_id());
                }
            }
            // For example, friend ids [5, 9] and a tapped member with id 9 lead to
            // `LobbyFriendDataActivity`; any id not in the list leads to
            // `LobbyNoFriendDataActivity`.
            JumpUtil.newInstance().jumpRight(this, userId.contains(mUserList.get(position).getUserId()) ? LobbyFriendDataActivity.class : LobbyNoFriendDataActivity.class, bundle);
        }
    }

    @Override
    public void onRefresh() {
        // Clears the adapter and the backing list together, so positions stay aligned after
        // `request` appends again.
        if (mUserListAdapter != null) {
            mUserListAdapter.clear();
            mUserList.clear();
        }
        request();
    }
}
