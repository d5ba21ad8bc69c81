/*
 * Shows car brands as a list sorted by pinyin, with a tappable header row that opens the
 * recommended-groups screen and a side letter bar that scrolls the list. Brands come from the
 * local table through CarBrandDao, or from a POST to the brand endpoint whose rows are written
 * into that table as they are parsed. A global refresh flag on App forces the table to be wiped
 * and refetched, both when the view is created and whenever the hidden state changes.
 * mBrandEntities and the adapter hold the same entries in the same order, so list positions from
 * clicks and letter jumps index straight into mBrandEntities once the header count is subtracted.
 */
package com.priribex.car.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.RidersGroupAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.db.CarBrandDao;
import com.priribex.car.entity.sql.CarBrandEntity;
import com.priribex.car.ui.group.GroupSearchActivity;
import com.priribex.car.ui.group.RecommendGroupActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.PinyinUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的车友Fragment
 */
public class RidersGroupFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        SideBarView.OnTouchLetterChangedListener {


    private Context mContext;
    private View mView;
    private ListView mListView;
    private TextView mRetry;
    private SideBarView mSideView;
    private RidersGroupAdapter mGroupAdapter;
    /**
     * Mirrors the adapter's contents in the same sorted order. onItemClick and
     * onTouchLetterChanged index into it, so it must only be filled or cleared together with
     * mGroupAdapter.
     */
    private ArrayList<CarBrandEntity> mBrandEntities;
    /**
     * Header row added above the brands. Its inner layout is handled by onClick rather than
     * onItemClick.
     */
    private View mHead;
    private LinearLayout mLayout;

    /**
     * The system recreates this fragment through the no-argument constructor, which leaves
     * mContext unset.
     */
    public RidersGroupFragment() {
    }

    /**
     * newInstance passes the context through to this constructor.
     */
    public RidersGroupFragment(Context context) {
        this.mContext = context;
    }

    public static RidersGroupFragment newInstance(Context context) {
        return new RidersGroupFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework attaches the returned view. initView
        // must run before initData and setListener, since both use the views it looks up.
        mView = inflater.inflate(R.layout.fragment_group_public, container, false);
        //初始化控件
        initView();
        // 初始化数据
        initData();
        // 设置监听
        setListener();


        return mView;
    }

    /**
     * 数据初始化
     */
    private void initData() {

        // Both the list and the adapter are created before either branch, because setCarData and
        // getCarAll only append to them.
        mBrandEntities = new ArrayList<>();
        mGroupAdapter = new RidersGroupAdapter(getContext());
        mListView.setAdapter(mGroupAdapter);

        //需要刷新时清空数据库并重新联网获取
        if (App.getApp().isRefreshCar()){
            // Wiping the table first keeps the rows that onSuccess appends from sitting beside old
            // ones. The flag is reset as soon as the request is started, not when it finishes.
            CarBrandDao carBrandDao = new CarBrandDao(getContext());
            carBrandDao.deleteAll();
            getCarAll();
            App.getApp().setRefreshCar(false);
        }else{
            CarBrandDao carBrandDao = new CarBrandDao(getContext());
            // This read only decides the branch. setCarData reads the table again itself.
            List<CarBrandEntity> cached = carBrandDao.find();
            carBrandDao.closeDB();
            if (!cached.isEmpty()) {
                setCarData();
            } else {
                // With an empty table and no network, setCarData still runs so that it shows the
                // retry button.
                if (NetUtil.isNetAvailable(getContext())) {
                    //如果有网络 从网络中获取汽车数据
                    getCarAll();

                } else {
                    //根据空数据库展示空界面
                    setCarData();
                }
            }
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so a refresh flagged while this fragment was in the
        // background is applied the next time its hidden state changes. getCarAll clears the
        // current entries first.
        if (App.getApp().isRefreshCar()){
            CarBrandDao carBrandDao = new CarBrandDao(getContext());
            carBrandDao.deleteAll();
            getCarAll();
            App.getApp().setRefreshCar(false);
        }
    }

    /**
     * 从数据库中获取汽车数据
     */
    private void setCarData() {

        // Pinyin is recomputed from each stored name before sorting, because the sort order and
        // the letter bar both depend on it. The list is re-sorted after every add, so after the
        // loop it is fully sorted in CarBrandEntity's natural order. The retry button is visible
        // exactly when the table is empty.
        CarBrandDao carBrandDao = new CarBrandDao(getContext());
        List<CarBrandEntity> list = carBrandDao.find();

        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                CarBrandEntity brandEntity = list.get(i);
                String pinyin = PinyinUtil.getPinyin(brandEntity.getName());
                brandEntity.setPinyin(pinyin);
                //存储数据
                mBrandEntities.add(brandEntity);
                //对拼音进行排序
                Collections.sort(mBrandEntities);
            }

            //显示数据
            mGroupAdapter.addAll(mBrandEntities);
        }

        //判断数据库中是否为空
        mRetry.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        mGroupAdapter.notifyDataSetChanged();
        carBrandDao.closeDB();
    }


    /**
     * 网络获取汽车品牌
     */
    private void getCarAll() {

        //如果存储对象不为空重新加载数据前清除
        if (!mBrandEntities.isEmpty()){
            // The list and the adapter are cleared together, so a retry or refresh does not show
            // duplicates.
            mBrandEntities.clear();
            mGroupAdapter.clear();
        }
        //加载提示框
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(),null, "正在加载...");

        // The dialog is dismissed on a parsed reply, on a JSON parse failure and on a network
        // error.
        OkHttpUtils.post(NetConfig.CAR_ALL)
                .execute(new StringCallback() {
                     @Override
                     public void onSuccess(String s, Call call, Response response) {
                         L.e("RidersGroupFragment 获取车类: "+s);
                         try {
                             JSONObject jsonObject = new JSONObject(s);

                             CarBrandDao carBrandDao = new CarBrandDao(getContext());
                             // When status is false nothing is added, and the list stays as it was
                             // cleared at the start.
                             if (jsonObject.getBoolean("status")) {
                                 JSONArray jsonArray = jsonObject.getJSONArray("result");

                                 // Each row's ca_type is its display name. Its pinyin is computed
                                 // here, so these rows are sorted without a pass through
                                 // setCarData.
                                 for (int i = 0; i < jsonArray.length(); i++) {
                                     JSONObject object = jsonArray.getJSONObject(i);
                                     CarBrandEntity carBrandEntity = new CarBrandEntity(
                                             object.getInt("ca_id"), object.getString("ca_type"),
                                             PinyinUtil.getPinyin(object.getString("ca_type")), object.getString("ca_img"));
                                     //添加到存储集合
                                     mBrandEntities.add(carBrandEntity);
                                     //添加到数据库
                                     carBrandDao.add(carBrandEntity);
                                 }
                                 carBrandDao.closeDB();

                                 //判断联网数据是否为空
                                 mRetry.setVisibility(mBrandEntities.isEmpty() ? View.VISIBLE : View.GONE);

                                 //对拼音进行排序
                                 Collections.sort(mBrandEntities);


                                 //显示数据
                                 mGroupAdapter.addAll(mBrandEntities);
                                 mGroupAdapter.notifyDataSetChanged();
                             }
                             progressDialog.dismiss();
                         } catch (JSONException e) {
                             e.printStackTrace();
                             progressDialog.dismiss();
                         }
                     }

                     @Override
                     public void onError(Call call, Response response, Exception e) {
                         super.onError(call, response, e);
                         // On failure the utility toast is shown. The list stays empty from the
                         // earlier clear.
                         ToastUtil.noNAR();
                         progressDialog.dismiss();
                     }
                 }
                );
    }


    /**
     * 初始化监听
     */
    private void setListener() {
        // This fragment is the single listener for list rows, the retry button, the letter bar and
        // the header layout. onClick tells the last two apart by view id.
        mListView.setOnItemClickListener(this);
        mRetry.setOnClickListener(this);
        mSideView.setOnTouchLetterChangedListener(this);
        mLayout.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {

        mSideView = (SideBarView) mView.findViewById(R.id.sbv_group_public_bar);
        mListView = (ListView) mView.findViewById(R.id.lv_group_public_listView);
        mRetry = (TextView) mView.findViewById(R.id.tv_group_public_btn);

        mHead = LayoutInflater.from(getContext()).inflate(R.layout.item_group_head, null);
        mLayout = (LinearLayout) mHead.findViewById(R.id.ll_riders_group_layout);
        // Passing false makes the header unselectable as a list item. With one header, tapping
        // position 1 opens mBrandEntities.get(0).
        mListView.addHeaderView(mHead, null, false);
    }


    /**
     * The position counts the header row, so it is shifted by the header count into mBrandEntities.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //跳转到 汽车搜索界面  进入圈子群列表
        JumpUtil.newInstance().jumpRight(getContext(), GroupSearchActivity.class,
                mBrandEntities.get(position - mListView.getHeaderViewsCount()).getName());
    }

    /**
     * Both handled ids rely on the listeners set in setListener. Any other id is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        switch (v.getId()) {
            // Retry starts a fresh fetch. getCarAll clears whatever is shown before adding the
            // reply.
            case R.id.tv_group_public_btn:
                //重新联网获取信息
                getCarAll();
                break;

            case R.id.ll_riders_group_layout:
                //跳转到推荐群界面
                JumpUtil.newInstance().jumpRight(getContext(), RecommendGroupActivity.class);
                break;
        }

    }

    /**
     * Scans for the first entry whose pinyin starts with the touched letter, using an exact string
     * match. Because the list is sorted, that entry is the start of its letter group. For example,
     * with one header and the first "B" entry at index 3, the selection moves to position 4. If no
     * entry matches, the list does not move.
     */
    @Override
    public void onTouchLetterChanged(String letter) {
        if (!mBrandEntities.isEmpty()) {
            for (int i = 0; i < mBrandEntities.size(); i++) {
                CarBrandEntity brandEntity = mBrandEntities.get(i);
                String substring = String.valueOf(brandEntity.getPinyin().charAt(0));
                if (TextUtils.equals(substring, letter)) {
                    mListView.setSelection(i + mListView.getHeaderViewsCount());
                    break;
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
