/*
 * Shows the user's friend-request list. It loads the list from the server when online and falls
 * back to the local AddFriendDao cache when offline or when the request fails. Server rows are
 * filtered, written into the cache (updating rows with known ids, adding new ones) and passed to
 * an AddFriendAdapter bound to the DrawerListView. A SelfAppReceiver registered for
 * REFRESH_FRIEND_LIST is given that adapter and list view, and it is unregistered in onDestroy.
 * onStart zeroes the unread counters, and pull-to-refresh clears the adapter and reruns initData.
 */
package com.priribex.car.ui.friend;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.AddFriendAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.AddFriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.entity.sql.AddFriendEntity;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.receiver.SelfAppReceiver;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.DrawerListView;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新朋友界面
 */

public class NewFriendActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private VerticalSwipeRefreshLayout mPullDown;
    private ImageView mBack;
    private DrawerListView mListView;
    private AddFriendAdapter mFriendAdapter;
    private SelfAppReceiver mReceiver;

    private List<AddFriendEntity> mEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_new);
        // Order matters: initData needs mListView from initView, and initReceiver needs the
        // mFriendAdapter created by initData.
        initView();
        initData();
        initReceiver();
        setListener();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtil.REFRESH_FRIEND_LIST);
        mReceiver = SelfAppReceiver.newInstance();
        // The receiver keeps the adapter and list view that exist at this point.
        mReceiver.SetNewFriend(mFriendAdapter, mListView);
        registerReceiver(mReceiver,filter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible; it resets both the friend-request count and
        // the info count to 0 on the first counter row only, and does nothing when the table is
        // empty.
        InfoNumDao numDao = new InfoNumDao(this);
        List<InfoNumEntity> numEntities = numDao.find();
        if (!numEntities.isEmpty()) {
            InfoNumEntity infoNumEntity = numEntities.get(0);
            infoNumEntity.setAdd_friend(0);
            infoNumEntity.setInfo_num(0);
            numDao.upDate(infoNumEntity);
        }
        numDao.closeDB();
    }

    /**
     * Each call creates a fresh adapter and a fresh mEntityList, so a refresh never appends to
     * rows from an earlier load.
     */
    public void initData() {
        mFriendAdapter = new AddFriendAdapter(this,mListView);
        mEntityList = new ArrayList<>();
        if (NetUtil.isNetAvailable(this)) {
            getListFriend();
        } else {
            AddFriendDao addFriendDao = new AddFriendDao(this);
            // The cache is bound only when it has rows; if it is empty, no adapter is set on the
            // list.
            if (!addFriendDao.find().isEmpty()) {
                mFriendAdapter.addAll(addFriendDao.find());
                mListView.setAdapter(mFriendAdapter);
            }
            addFriendDao.closeDB();
            // The offline path ends any pull-to-refresh spinner here, because no network callback
            // will run to end it.
            hideRefreshing();
            ToastUtil.noNetAvailable();
        }
    }

    private void hideRefreshing() {
        if (mPullDown.isRefreshing()) {
            mPullDown.setRefreshing(false);
        }
    }

    private void getListFriend() {
        // Captured as final so the callback can compare each row's user ids against the current
        // user.
        final int id = App.getApp().getUserEntity().get_id();
        OkHttpUtils.post(NetConfig.QUERY_ADD_LIST)
                .params("us_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getBoolean("status")) {
                                JSONArray audit = json.getJSONArray("audit");
                                // Ids already in the cache; they decide below whether each server
                                // row is updated or inserted.
                                List<Integer> ids = new ArrayList<>();
                                AddFriendDao addFriendDao = new AddFriendDao(NewFriendActivity.this);
                                List<AddFriendEntity> entityList = addFriendDao.find();
                                if (!entityList.isEmpty()) {
                                    for (int i = 0; i < entityList.size(); i++) {
                                        ids.add(entityList.get(i).get_id());
                                    }
                                }
                                for (int i = 0; i < audit.length(); i++) {
                                    JSONObject jsonObject = audit.getJSONObject(i);
                                    String auReview = jsonObject.getString("au_review");
                                    // For requests sent by someone else, the review text is
                                    // normalised: "已同意" is kept and any other value becomes "同意".
                                    // Requests sent by the current user keep the server's text.
                                    if (jsonObject.getInt("us_id1") != id) {
                                        if ("已同意".equals(auReview)) {
                                            auReview = "已同意";
                                        } else {
                                            auReview = "同意";
                                        }
                                    }
                                    AddFriendEntity entity = new AddFriendEntity(
                                            jsonObject.getInt("au_id"),
                                            jsonObject.getInt("us_id1"),
                                            jsonObject.getInt("us_id2"),
                                            jsonObject.getString("img"),
                                            jsonObject.getString("nickanme"),
                                            jsonObject.getString("birthday"),
                                            jsonObject.getString("sex"),
                                            jsonObject.getString("au_infor"),
                                            auReview);
                                    // A row is dropped only when neither side both is the current
                                    // user and has its delete flag unset. Example with id 5:
                                    // us_id1 5 and au_del1 0 keeps it; us_id1 5 and au_del1 1,
                                    // with us_id2 9, drops it.
                                    if ((entity.getId1() != id || jsonObject.getInt("au_del1") == 1) &&
                                            (entity.getId2() != id || jsonObject.getInt("au_del2") == 1)) {
                                        continue;
                                    }
                                    // Only kept rows are shown and cached; dropped rows are
                                    // neither added nor updated in the cache.
                                    mEntityList.add(entity);
                                    if (ids.contains(entity.get_id())) {
                                        addFriendDao.upDate(entity);
                                    } else {
                                        addFriendDao.add(entity);
                                    }
                                }
                                addFriendDao.closeDB();
                                // The adapter is filled once after the loop, with every kept row.
                                mFriendAdapter.addAll(mEntityList);
                                mListView.setAdapter(mFriendAdapter);
                            }
                            // Runs even when status is false, so the spinner stops and the list
                            // stays empty.
                            hideRefreshing();
                        } catch (Exception e) {
                            // A malformed response lands here; the trace is printed and nothing
                            // else changes.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        // Same fallback as the offline branch of initData: cached rows are shown
                        // if any exist.
                        AddFriendDao addFriendDao = new AddFriendDao(NewFriendActivity.this);
                        if (!addFriendDao.find().isEmpty()) {
                            mFriendAdapter.addAll(addFriendDao.find());
                            mListView.setAdapter(mFriendAdapter);
                        }
                        addFriendDao.closeDB();
                        if (mPullDown.isRefreshing()) {
                            mPullDown.setRefreshing(false);
                        }
                    }
                });
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mPullDown.setOnRefreshListener(this);
    }

    private void initView() {
        mPullDown = (VerticalSwipeRefreshLayout)findViewById(R.id.srl_friend_new_swipeRefresh);
        mListView = (DrawerListView)findViewById(R.id.dlv_friend_new_listView);
        mBack = (ImageView)findViewById(R.id.iv_friend_new_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_friend_new_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (mFriendAdapter != null) {
            // Clears the old adapter before initData replaces it with a new one.
            mFriendAdapter.clear();
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(mReceiver);
    }
}
