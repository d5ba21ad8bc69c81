/*
 * Lists the user's car groups from a local CarWarehouseDao cache. It queries CAR_QUERY_GROUP when
 * the cache is empty, on pull-to-refresh, or in onStart when the "exit" flag in the "isChatExit"
 * preferences is set. request snapshots the cached rows before the call. On a successful status it
 * deletes those rows by id and stores each returned group, appending it to mList. On error it
 * appends the snapshot back instead. mList and mAdapter are shared state, so callers clear both
 * before calling request.
 */
package com.priribex.car.ui.friend;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.FriendGroupAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonGroupActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView mBack;
    private VerticalSwipeRefreshLayout mSwipe;
    private ListView mListView;
    private FriendGroupAdapter mAdapter;

    private List<CarWarehouseEntity> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is consumed here: it is reset to false after handling, so one setting causes
        // exactly one reload.
        SharedPreferences sp = getSharedPreferences("isChatExit", MODE_PRIVATE);
        if (sp.getBoolean("exit", false)) {
            if (mAdapter != null) {
                // Both the adapter and the list are cleared so the reload does not append onto the
                // rows already shown.
                mAdapter.clear();
                mList.clear();
            }
            if (NetUtil.isNetAvailable(this)) {
                request();
            } else {
                ToastUtil.noNetAvailable();
            }
            // The flag is reset even when offline, so the reload is not retried on the next
            // onStart.
            SharedPreferences.Editor editor = getSharedPreferences("isChatExit",MODE_PRIVATE).edit();
            editor.putBoolean("exit",false);
            editor.apply();
        }
    }

    private void initData() {
        mAdapter = new FriendGroupAdapter(this);
        mList = new ArrayList<>();
        CarWarehouseDao carWarehouseDao = new CarWarehouseDao(this);
        List<CarWarehouseEntity> list = carWarehouseDao.find();
        // A cache hit shows the stored groups without a network call; an empty cache triggers
        // request instead.
        if (!list.isEmpty()) {
            mList.addAll(list);
        } else {
            request();
        }
        // When request was triggered, mList is still empty here; its rows arrive later through the
        // callback.
        mAdapter.addAll(mList);
        mListView.setAdapter(mAdapter);
    }

    private void request() {
        CarWarehouseDao carWarehouseDao = new CarWarehouseDao(this);
        // The snapshot is taken and the DB closed before the call, so the success path knows which
        // old rows to remove and the error path has something to show.
        final List<CarWarehouseEntity> carWarehouses = carWarehouseDao.find();
        carWarehouseDao.closeDB();
        OkHttpUtils.post(NetConfig.CAR_QUERY_GROUP)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            CarWarehouseDao carWarehouse = new CarWarehouseDao(PersonGroupActivity.this);
                            if (json.getBoolean("status")){
                                if (!carWarehouses.isEmpty()) {
                                    for (int i = 0; i < carWarehouses.size(); i++) {
                                        // Old rows are deleted before new ones are added, so the
                                        // cache ends up mirroring the server. Example: cached ids
                                        // 1 and 2 and a response with 2 and 3 leave rows 2 and 3.
                                        carWarehouse.delete(carWarehouses.get(i).get_id());
                                    }
                                }
                                JSONArray result = json.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++){
                                    JSONObject jsonObject = result.getJSONObject(i);
                                    CarWarehouseEntity carWarehouseEntity = new CarWarehouseEntity(
                                            jsonObject.getInt("ch_id"),
                                            jsonObject.getString("ch_name"),
                                            jsonObject.getString("ch_img"),
                                            jsonObject.getInt("ch_num")
                                    );
                                    // Each group goes both into the shared list and into the
                                    // cache, in response order.
                                    mList.add(carWarehouseEntity);
                                    carWarehouse.add(carWarehouseEntity);
                                }
                                carWarehouse.closeDB();
                            }
                            // Runs even when status is false; mList then holds whatever callers
                            // left in it, which after a clear is nothing.
                            mAdapter.addAll(mList);
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // Stops the pull-to-refresh spinner only after the list has been
                            // rebound.
                            if (mSwipe.isRefreshing()) {
                                mSwipe.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        // Falls back to the pre-request snapshot; since callers cleared mList, the
                        // cached groups are what remains.
                        mList.addAll(carWarehouses);
                        mAdapter.addAll(mList);
                        if (mSwipe.isRefreshing()) {
                            mSwipe.setRefreshing(false);
                        }
                    }
                });
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
    }

    private void initView() {
        mBack = (ImageView)findViewById(R.id.iv_friend_group_back);
        mSwipe = (VerticalSwipeRefreshLayout)findViewById(R.id.srl_friend_group_swipe);
        mListView = (ListView)findViewById(R.id.lv_friend_group_listView);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_friend_group_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // mAdapter and mList are created together in initData, so checking one covers both.
        if (mAdapter != null) {
            mAdapter.clear();
            mList.clear();
        }
        request();
    }
}
