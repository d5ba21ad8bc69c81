/*
 * Shows car-owner groups in a pull-to-refresh list, with a search box that filters into a second
 * list. A POST to the lobby endpoint returns groups, and each one is updated or inserted into the
 * local table through LobbyDao. The table is then reread, turned into maps for the adapter, and
 * combined with static icon and pinyin arrays from GroupEntity. When offline, or when the request
 * fails, the last table snapshot is shown instead. initData runs on every onStart, so the map list
 * and adapters are rebuilt whenever the fragment starts. Search matches against mMapList by name
 * and by the first pinyin field.
 */
package com.priribex.car.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.R;
import com.priribex.car.adapter.LobbyGroupAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.db.LobbyDao;
import com.priribex.car.entity.sql.GroupEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.KeyBoardUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车系群组Fragment
 */
public class RidersLobbyFragment extends BaseFragment implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{

    //搜索输入框
    private EditText mFindET;
    //车系集合ListView
    private ListView mListView;
    //查找结果展示 ListView
    private ListView mFindView;
    //清除按钮
    private ImageView mCancel;
    //根视图
    private View mView;
    //群信息集合
    private List<GroupEntity> mGroupEntities;
    //下拉刷新控件
    private VerticalSwipeRefreshLayout mPullDown;

    //数据集合
    private List<Map<String,Object>> mMapList;
    /**
     * Adapter for the main list. getDataGroup appends to it and sets it on mListView each time.
     */
    private LobbyGroupAdapter mGroupAdapter;
    /**
     * Replaced by a new adapter on each search that finds results.
     */
    private LobbyGroupAdapter mFindAdapter;
    /**
     * The most recent search results, rebuilt on each non-empty query.
     */
    private List<Map<String, Object>> mLobbyData;
    private LobbyDao mLobbyDao;
    private Context mContext;

    public RidersLobbyFragment() {
    }
    public RidersLobbyFragment(Context context) {
        mContext=context;
    }
    public static RidersLobbyFragment newInstance(Context context) {
        return new RidersLobbyFragment(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Data loading is deferred to onStart. Here the views are only looked up and their
        // listeners attached.
        mView = inflater.inflate(R.layout.fragment_group_lobby, container, false);
        //初始化视图
        initView();
        //设置监听
        setListener();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        //数据初始化
        initData();
    }

    /**
     * 视图初始化
     */
    private void initView() {
        mFindET = (EditText)mView.findViewById(R.id.et_group_lobby_txt);
        mCancel = (ImageView)mView.findViewById(R.id.iv_group_lobby_cancel);
        mListView = (ListView) mView.findViewById(R.id.lv_group_lobby_listView);
        mFindView = (ListView) mView.findViewById(R.id.lv_group_lobby_find);
        mPullDown = (VerticalSwipeRefreshLayout) mView.findViewById(R.id.srl_group_lobby_swipe);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // watcher is a field initializer, so it already exists by the time the view is created.
        mFindET.addTextChangedListener(watcher);
        mCancel.setOnClickListener(this);
        mPullDown.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Clearing the text triggers the watcher, which restores the main list and hides the
            // search results.
            case R.id.iv_group_lobby_cancel:
                mFindET.setText("");
                //隐藏软键盘
                KeyBoardUtil.closeKeyBord(mFindET,getContext());
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        //初始化数据对象
        mMapList = new ArrayList<>();
        //初始化Adapter
        mGroupAdapter = new LobbyGroupAdapter(getContext());
        // Created here so that onRefresh has an adapter to clear before any search has run.
        mFindAdapter = new LobbyGroupAdapter(getContext());

        mLobbyDao = new LobbyDao(getActivity());


        //获取本地存储
        mGroupEntities = mLobbyDao.find();

        // mGroupEntities is a snapshot of the table, taken here and again after each stored reply. It
        // decides update versus insert, and it is the fallback content when offline or when the
        // request fails.
        if (NetUtil.isNetAvailable(getContext())){
            //有网络联网请求
            initLobby();
        }else{
            //如无网络加载本地数据
            if (!mGroupEntities.isEmpty()){
                // Offline with an empty table, the list is left empty and no toast is shown,
                // unlike in onRefresh.
                getDataGroup(mGroupEntities);
            }
        }

    }

    /**
     * 从联网获取车友群信息
     */
    private void initLobby() {

        // Every request sends the same fixed ch_type value and ca_id 0.
        OkHttpUtils.post(NetConfig.QUERY_LOBBY_ALL)
                .params("ch_type","汽车")
                .params("ca_id",0)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray array = jsonObject.getJSONArray("result");

                            // Ids come from the current snapshot to choose between update and
                            // insert. For example, with stored ids [1,2] and reply ids [2,3], row
                            // 2 is updated, row 3 is added and row 1 is kept.
                            List<Integer> ids = new ArrayList<Integer>();
                            if (!mGroupEntities.isEmpty()){
                                for(int i = 0;i < mGroupEntities.size(); i++){
                                    ids.add(mGroupEntities.get(i).get_id());
                                }
                            }

                            for(int i= 0;i < array.length(); i++){
                                JSONObject object = array.getJSONObject(i);
                                // Each group is built from ch_id, ch_img, ch_name, ch_type and
                                // ch_num.
                                GroupEntity entity = new GroupEntity(object.getInt("ch_id"),object.getString("ch_img"),object.getString("ch_name"),object.getString("ch_type"),object.getInt("ch_num"));
                                if (ids.contains(entity.get_id())){
                                    mLobbyDao.upDate(entity);
                                }else{
                                    mLobbyDao.add(entity);
                                }

                            }
                            //获取所有车友群数据
                            mGroupEntities = mLobbyDao.find();
                            // Reading the table back shows every stored row, including rows
                            // missing from this reply.
                            getDataGroup(mGroupEntities);
                            hideRefreshing();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure the spinner stops and the previous snapshot is shown.
                        super.onError(call, response, e);
                        hideRefreshing();
                        if (!mGroupEntities.isEmpty()){
                            getDataGroup(mGroupEntities);
                        }
                    }
                });
    }
    /**
     * 将群组数据加载到Adapter内
     */
    private void getDataGroup(List<GroupEntity> list) {
        // Skipped when the fragment has no context, as when a callback arrives after detach. Row i
        // is paired with entry i of the static icon and pinyin arrays, so the list must not be
        // longer than those arrays.
        if (getContext()!=null){

            L.e(""+GroupEntity.getIcon().length);
            L.e(""+list.size());
            for(int i=0;i<list.size();i++){
                Map<String,Object> lobbyData = new HashMap<>();
                lobbyData.put("icon", GroupEntity.getIcon()[i]);
                lobbyData.put("id", list.get(i).get_id());
                lobbyData.put("name", list.get(i).getName());
                lobbyData.put("people", list.get(i).getPeople());
                lobbyData.put("py1", GroupEntity.getGroupNamePinYin1()[i]);
                lobbyData.put("py2", GroupEntity.getGroupNamePinYin2()[i]);
                mMapList.add(lobbyData);
            }
            // mMapList accumulates across calls and is cleared only in onRefresh or replaced in
            // initData. The adapter receives the whole list each time.
            mGroupAdapter.addAll(mMapList);
            mListView.setAdapter(mGroupAdapter);
        }

    }
    /**
     * 根据EditText内Text触发搜索
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Search runs on every change, before afterTextChanged adjusts visibility.
            searchGroups(s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text hides the main list and the swipe layout, and searchGroups decides
            // whether the results list shows. Empty text restores the main list and hides the
            // results.
            if (s.length() != 0){
                mCancel.setVisibility(View.VISIBLE);
                // The toast appears on each change while the length is 5 or more. The length
                // itself is not limited here.
                if (s.length()>=5)
                    ToastUtil.showShortToast("最多输入5个字");
                //设置不可见
                mListView.setVisibility(View.GONE);
                mPullDown.setVisibility(View.GONE);
            }else{
                mCancel.setVisibility(View.GONE);
                //设置显示
                mListView.setVisibility(View.VISIBLE);
                mPullDown.setVisibility(View.VISIBLE);
                mFindView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * 搜索功能,查找群组数据List集合
     * (名称和拼音)
     */
    private void searchGroups(String s){

        // An empty query does nothing here, because the watcher has already restored the main
        // list.
        if (s.length() != 0) {
            mLobbyData = new ArrayList<>();

            // The loop is bounded by both the icon array and mMapList, whichever is shorter.
            for(int i=0;i<GroupEntity.getIcon().length && i<mMapList.size();i++){
                String name = mMapList.get(i).get("name").toString();
                String namePY1 = mMapList.get(i).get("py1").toString();
                String substring = s.charAt(0)+"";
                //都包含
                if (name.contains(s) || s.contains(name) || namePY1.contains(s) || namePY1.contains(substring)){
                    mLobbyData.add(mMapList.get(i));
                }
            }

            // With no matches the results list is hidden while the main list also stays hidden, so
            // nothing is shown.
            mFindView.setVisibility(mLobbyData.size() == 0?View.GONE:View.VISIBLE);
            if (mLobbyData.size() > 0){
                mFindAdapter = new LobbyGroupAdapter(getContext());
                mFindAdapter.addAll(mLobbyData);
                mFindView.setAdapter(mFindAdapter);
            }
        }

    }


    /**
     * The maps and both adapters are cleared first, because getDataGroup only appends.
     */
    @Override
    public void onRefresh() {
        if(mGroupAdapter!=null){
            mMapList.clear();
            mGroupAdapter.clear();
        }
        if(mFindAdapter !=null){
            mFindAdapter.clear();
        }

        //判断是否存有网络  没有网络 获取本地存储
        if (NetUtil.isNetAvailable(getContext())){
            //有网络请求网络
            initLobby();
        }else{
            //无网络提示
            ToastUtil.noNetAvailable();
            // Offline, a toast is shown, the spinner stops and the stored snapshot is shown.
            hideRefreshing();
            //如无网络加载本地数据
            if (!mGroupEntities.isEmpty()){
                getDataGroup(mGroupEntities);
            }
        }

    }

    /**
     * Checked first because loads started from onStart run without the swipe spinner.
     */
    private void hideRefreshing(){
        if (mPullDown.isRefreshing()){
            mPullDown.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
