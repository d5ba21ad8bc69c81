/*
 * Lists the chat groups for the car type passed in the starting Intent's "string" extra, filtered
 * by a province, and marks the groups whose ids are already saved in CarWarehouseDao as joined.
 * Every load goes through requestCarGroup: it clears the adapter and list, reads the local ids,
 * posts ca_type and pr_name, and on success fills mEntityList and hands it to mAdapter. That load
 * runs from initData, from pull-to-refresh, from the retry text and from a city picked in
 * CityActivity. It also runs from onStart when the app-wide EXIT flag equals 2, and onStart then
 * resets that flag to 0.
 */
package com.priribex.car.ui.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.SearchGroupAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.entity.SearchEntity;
import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;


public class GroupSearchActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView mBack;
    private TextView mCarName;
    private TextView mCarCity;
    private VerticalSwipeRefreshLayout mSwipe;
    private ListView mListView;
    private TextView mRetry;
    private SearchGroupAdapter mAdapter;
    private List<SearchEntity> mEntityList;
    private String sCarName;
    /**
     * Province sent as pr_name; it starts at this default and is replaced by the value
     * CityActivity returns under request code 100.
     */
    private String sCarCity = "山东省";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the flag to 0 afterwards means only one onStart reacts to each time it is set
        // to 2.
        if (App.getApp().getEXIT() == 2) {
            if (mAdapter != null) {
                mAdapter.clear();
            }
            if (NetUtil.isNetAvailable(this)) {
                requestCarGroup();
            } else {
                ToastUtil.noNetAvailable();
            }
            App.getApp().setEXIT(0);
        }
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mCarCity.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
    }

    private void initData() {
        sCarName = getIntent().getStringExtra("string");
        mCarName.setText(String.format("%s车友会", sCarName));
        mCarCity.setText(StringUtil.getCutOutString(sCarCity));
        // The adapter and list are created before the first request because requestCarGroup and
        // its callbacks use both.
        mAdapter = new SearchGroupAdapter(this, sCarName);
        mEntityList = new ArrayList<>();
        if (NetUtil.isNetAvailable(this)) {
            requestCarGroup();
        } else {
            ToastUtil.noNetAvailable();
        }
    }

    /**
     * Clears the old results first, so a refresh or retry replaces the list instead of appending
     * to it. The progress dialog opened here is dismissed in both onSuccess and onError.
     */
    private void requestCarGroup() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mEntityList != null) {
            mEntityList.clear();
        }
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在加载...");

        // Groups already saved locally are marked as joined in the result list
        CarWarehouseDao carWarehouseDao = new CarWarehouseDao(this);
        // The ids are copied into a plain list so the database can be closed before the
        // asynchronous request starts.
        List<CarWarehouseEntity> carWarehouseEntities = carWarehouseDao.find();
        final List<Integer> ids = new ArrayList<>();
        if (!carWarehouseEntities.isEmpty()) {
            for (int i = 0; i < carWarehouseEntities.size(); i++) {
                ids.add(carWarehouseEntities.get(i).get_id());
            }
        }
        carWarehouseDao.closeDB();

        OkHttpUtils.post(NetConfig.CAR_GROUP_LIST)
                .params("ca_type", sCarName)
                .params("pr_name", sCarCity)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // A false status shows the retry text and leaves the list empty.
                            if (json.getBoolean("status")) {
                                JSONObject jsonObject = json.getJSONObject("group");
                                JSONArray jsonArray = jsonObject.getJSONArray("chat");
                                // Example: with local ids [3, 7], a chat with ch_id 7 becomes a
                                // joined entry and one with ch_id 5 does not; contains compares
                                // the boxed Integer by value.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject chat = jsonArray.getJSONObject(i);
                                    final SearchEntity searchEntity = new SearchEntity(
                                            chat.getInt("ch_id"),
                                            chat.getString("ch_name"),
                                            chat.getInt("ch_num"),
                                            chat.getString("ch_img"),
                                            ids.contains(chat.getInt("ch_id")));
                                    mEntityList.add(searchEntity);
                                }
                                // An empty chat array leaves the adapter unfilled and only makes
                                // the swipe layout visible.
                                if (!mEntityList.isEmpty()) {
                                    mRetry.setVisibility(View.GONE);
                                    mAdapter.addAll(mEntityList);
                                    mListView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mSwipe.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mRetry.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops the pull-to-refresh spinner when the load came from onRefresh.
                        if (mSwipe.isRefreshing()) {
                            mSwipe.setRefreshing(false);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        // On a network failure, retry becomes visible so the user can run
                        // requestCarGroup again.
                        mRetry.setVisibility(View.VISIBLE);
                        if (mSwipe.isRefreshing()) {
                            mSwipe.setRefreshing(false);
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_group_search_back);
        mCarName = (TextView) findViewById(R.id.tv_group_search_name);
        mCarCity = (TextView) findViewById(R.id.tv_group_search_city);
        mSwipe = (VerticalSwipeRefreshLayout) findViewById(R.id.srl_group_search_swipe);
        mListView = (ListView) findViewById(R.id.lv_group_search_listView);
        mRetry = (TextView) findViewById(R.id.tv_group_search_retry);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_group_search_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.tv_group_search_city:
                    // Passes the current province and uses request code 100, which
                    // onActivityResult checks.
                    JumpUtil.newInstance().jumpRight(this, CityActivity.class, 100, sCarCity);
                    break;
                case R.id.tv_group_search_retry:
                    requestCarGroup();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the chosen province, shows it shortened through StringUtil.getCutOutString, and
        // reloads the groups for it.
        if (requestCode == 100) {
            sCarCity = data.getStringExtra("string");
            mCarCity.setText(StringUtil.getCutOutString(sCarCity));
            requestCarGroup();
        }
    }

    @Override
    public void onRefresh() {
        requestCarGroup();
    }
}
