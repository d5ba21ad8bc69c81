/*
 * Updates on-screen friend-request state in answer to in-app broadcasts. It shows the stored
 * pending-request count on two badge TextViews, refreshes the current user's avatar in the RongIM
 * cache, and reloads the friend-request list from the server into a DrawerListView. An ADD_FRIEND
 * broadcast updates the main badge and then sends ADD_FRIEND_NUM, which this same receiver handles
 * by updating the friend badge. The views and the list view must be supplied through the chained
 * setters before the matching broadcast arrives.
 */
package com.priribex.car.receiver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.adapter.AddFriendAdapter;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.entity.sql.AddFriendEntity;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.DrawerListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfAppReceiver extends BroadcastReceiver {
    /**
     * Holds the instance most recently made by newInstance. The setters return this field rather
     * than this, so chain them directly after newInstance.
     */
    private static SelfAppReceiver mSelfAppReceiver;
    private TextView MainMessageHint;
    private TextView FriendMessageHint;
    private AddFriendAdapter mFriendAdapter;
    private DrawerListView mListView;
    private List<AddFriendEntity> mEntityList;


    public static SelfAppReceiver newInstance() {
        mSelfAppReceiver = new SelfAppReceiver();
        return mSelfAppReceiver;
    }

    public SelfAppReceiver SetMainMessage(TextView MainMessageHint) {
        this.MainMessageHint = MainMessageHint;
        return mSelfAppReceiver;
    }

    public SelfAppReceiver SetFriendMessage(TextView FriendMessageHint) {
        this.FriendMessageHint = FriendMessageHint;
        return mSelfAppReceiver;
    }

    public SelfAppReceiver SetNewFriend(AddFriendAdapter mFriendAdapter, DrawerListView mListView) {
        this.mFriendAdapter = mFriendAdapter;
        this.mListView = mListView;
        return mSelfAppReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws NullPointerException in this string switch; other actions are
        // ignored.
        switch (intent.getAction()) {
            case ActionUtil.ADD_FRIEND://好友添加
                refresh_main_message(context);
                break;
            case ActionUtil.ADD_FRIEND_NUM://刷新添加消息信息
                refresh_friend_message(context);
                break;
            case ActionUtil.UPDATE_ICON://刷新聊天头像
                refresh_icon();
                break;
            case ActionUtil.REFRESH_FRIEND_LIST://刷新好友通知列表消息
                refresh_friend_add_list();
                break;
        }
    }

    /**
     * 刷新消息信息到TextView
     */
    private void refresh_friend_message(Context context) {
        // Reads the count from the first InfoNum row. Zero hides the badge and a positive count
        // such as 3 shows "3"; an empty table leaves the badge untouched.
        InfoNumDao infoNumDao = new InfoNumDao(context);
        List<InfoNumEntity> infoNumEntities = infoNumDao.find();
        if (!infoNumEntities.isEmpty()) {
            InfoNumEntity infoNumEntity = infoNumEntities.get(0);
            int add_friend = infoNumEntity.getAdd_friend();
            if (add_friend != 0) {
                // FriendMessageHint must already be set through SetFriendMessage, or this line
                // throws NullPointerException.
                FriendMessageHint.setVisibility(View.VISIBLE);
                FriendMessageHint.setText(String.valueOf(add_friend));
            } else {
                FriendMessageHint.setVisibility(View.GONE);
            }
        }
        infoNumDao.closeDB();
    }

    /**
     * 刷新消息信息到TextView
     */
    private void refresh_main_message(final Context context) {
        InfoNumDao infoNumDao = new InfoNumDao(context);
        List<InfoNumEntity> infoNumEntities = infoNumDao.find();
        if (!infoNumEntities.isEmpty()) {
            InfoNumEntity infoNumEntity = infoNumEntities.get(0);
            int add_friend = infoNumEntity.getAdd_friend();
            // MainMessageHint must already be set through SetMainMessage; the count logic matches
            // the friend badge.
            if (add_friend != 0) {
                MainMessageHint.setVisibility(View.VISIBLE);
                MainMessageHint.setText(String.valueOf(add_friend));
            } else {
                MainMessageHint.setVisibility(View.GONE);
            }
            // The DB is closed and ADD_FRIEND_NUM is sent only when a row exists; with an empty
            // table neither happens.
            infoNumDao.closeDB();
            Intent i = new Intent();
            i.setAction(ActionUtil.ADD_FRIEND_NUM);
            context.sendBroadcast(i);
        }
    }

    /**
     * 刷新聊天用户头像
     */
    private void refresh_icon() {
        // The refresh is skipped when the user has no image, so RongIM keeps whatever it already
        // cached for this id.
        if (!TextUtils.isEmpty(App.getApp().getUserEntity().getImg())) {
            UserEntity mEntity = App.getApp().getUserEntity();
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                    String.valueOf(mEntity.get_id()), mEntity.getNickname(), Uri.parse(mEntity.getImg())));
        }
    }

    /**
     * 刷新好友申请列表
     */
    public void refresh_friend_add_list() {
        // Each refresh builds a new adapter and an empty list, replacing any adapter given to
        // SetNewFriend; mListView must already be set.
        mFriendAdapter = new AddFriendAdapter(ActivityUtil.getTopActivity(), mListView);
        mEntityList = new ArrayList<>();
        if (NetUtil.isNetAvailable(ActivityUtil.getTopActivity())) {
            getListFriend();
        } else {
            ToastUtil.noNetAvailable();
        }
    }

    /**
     * 请求网络获取好友添加申请列表
     */
    private void getListFriend() {
        int id = App.getApp().getUserEntity().get_id();
        // The progress dialog is dismissed on every path: success, a false status, a parse error
        // and a request error.
        final ProgressDialog dialog = ProgressDialog.show(ActivityUtil.getTopActivity(), null, "加载中...");
        String url = NetConfig.QUERY_ADD_LIST;
        PostRequest mRequest = OkHttpUtils.post(url)
                .params("us_id", id);
        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                L.e("SelfAppReceiver 刷新好友通知列表 : " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray audit = jsonObject.getJSONArray("audit");
                        for (int i = 0; i < audit.length(); i++) {
                            JSONObject item = audit.getJSONObject(i);
                            String review = item.getString("au_review");
                            int id1 = item.getInt("us_id1");
                            // When the current user is not us_id1, any review other than 已同意
                            // becomes 同意; rows where the user is us_id1 keep the server's text.
                            if (id1 != id) {
                                if ("已同意".equals(review)) {
                                    review = "已同意";
                                } else {
                                    review = "同意";
                                }
                            }
                            AddFriendEntity addFriendEntity = new AddFriendEntity(
                                    item.getInt("au_id"),
                                    item.getInt("us_id1"),
                                    item.getInt("us_id2"),
                                    item.getString("img"),
                                    item.getString("nickanme"),
                                    item.getString("birthday"),
                                    item.getString("sex"),
                                    item.getString("au_infor"),
                                    review);
                            // && binds tighter than ||, so a row is kept when the user is us_id1
                            // and au_del1 is not 1, or when the user is us_id2 and au_del2 is not
                            // 1. For example, user 5 with us_id1 5, au_del1 1 and us_id2 8 drops
                            // the row.
                            if (addFriendEntity.getId1() == id && item.getInt("au_del1") != 1 ||
                                    addFriendEntity.getId2() == id && item.getInt("au_del2") != 1) {
                                mEntityList.add(addFriendEntity);
                            }
                        }
                        // The list is attached only when status is true; a false status leaves the
                        // list view as it was.
                        mFriendAdapter.addAll(mEntityList);
                        mListView.setAdapter(mFriendAdapter);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Request failures show the network-error toast and close the dialog without
                // touching the list.
                ToastUtil.noNAR();
                dialog.dismiss();
            }
        });
    }
}
