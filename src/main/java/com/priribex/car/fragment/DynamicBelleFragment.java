/*
 * Shows a pull-to-refresh list of BelleItem posts under a header carousel, both filled from one
 * paged POST endpoint. requestComment restarts at page 1, fills the carousel from the "beauty"
 * array and the list from "result", and saves "countpage" as the page total. Scrolling to the
 * bottom while idle requests the next page until that total is reached. ImageHandler drives the
 * carousel: each selected page schedules the next advance after three seconds, and a manual drag
 * cancels it until the next selection. A boolean "exit" flag in shared preferences, together with
 * type "2", makes onStart reload once, and onDestroy cancels tagged requests and pending carousel
 * messages.
 */
package com.priribex.car.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.R;
import com.priribex.car.adapter.DynamicAdapter;
import com.priribex.car.adapter.DynamicHeadAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.json.BelleItem;
import com.priribex.car.entity.json.DynamicHeadItem;
import com.priribex.car.entity.json.DynamicParent;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示美女
 */
public class DynamicBelleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DynamicAdapter.onFabulous1Listener, DynamicAdapter.onItemClickListener, AbsListView.OnScrollListener {

    private VerticalSwipeRefreshLayout mSwipe;
    private ListView mListView;
    private View mView;
    private TextView mNet;
    private RelativeLayout mNetLayout;

    /**
     * Posts in list order; positions passed in by the adapter callbacks are used as indexes here,
     * and each entry is cast to BelleItem.
     */
    private List<DynamicParent> mParents;
    private DynamicAdapter mDynamicAdapter;
    private View mHeadView;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Carousel items parsed from the "beauty" array of the latest page-1 reply.
     */
    private List<DynamicHeadItem> mHeadLists;
    private DynamicHeadAdapter mCommentHeadAdapter;
    /**
     * Last page requested; every full reload resets it to 1, and paging moves it forward.
     */
    private int page = 1;
    /**
     * Page total read from "countpage"; it is 0 until a first reply parses, so reaching the bottom
     * before then shows the end-of-list toast instead of requesting.
     */
    private int altogetherPage;

    public static DynamicBelleFragment newInstance() {
        return new DynamicBelleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dynamic_belle, container, false);
        // initView must come first, because initData uses mNetLayout and the adapters, and
        // setListener registers on views and adapters that initView creates.
        initView();
        initData();
        setListener();
        return mView;
    }

    /**
     * 从详情页返回时，根据保存的标记决定是否重新加载数据
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences preferences = getContext().getSharedPreferences("isDynamicDetails", Context.MODE_PRIVATE);
        /**
         * 得到该值存入的值true
         */
        boolean isReload = preferences.getBoolean("exit", false);
        // onStart runs on every start, including the first, but reloads only when "exit" is true
        // and "type" is "2", the same type onItemClickListener passes to the details screen.
        if (isReload) {
            String type = preferences.getString("type", "");
            if ("2".equals(type)) {
                /**
                 * 重置false，不然会一直去刷新
                 */
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("exit", false);
                edit.apply();
                // initData clears the list and fetches page 1 again from the server.
                initData();
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mSwipe = (VerticalSwipeRefreshLayout) mView.findViewById(R.id.srl_dynamic_belle_swipe);
        mListView = (ListView) mView.findViewById(R.id.lv_dynamic_belle_listView);
        mNetLayout = (RelativeLayout) mView.findViewById(R.id.rl_dynamic_belle_netLayout);
        mNet = (TextView) mView.findViewById(R.id.tv_dynamic_belle_net);

        // The lists and adapters are created before setHead, so the ViewPager can be given its
        // adapter there.
        mHeadLists = new ArrayList<>();
        mParents = new ArrayList<>();
        mCommentHeadAdapter = new DynamicHeadAdapter(getContext());
        mDynamicAdapter = new DynamicAdapter(getContext());
        // setHead adds the header before setAdapter below; on older Android versions ListView
        // accepts header views only when they are added before its adapter is set.
        setHead();

        mListView.setAdapter(mDynamicAdapter);
    }

    /**
     * 给listView设置头
     */
    private void setHead() {
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dynamic_item_head, null);
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.vp_dynamic_item_viewpager);
        mRadioGroup = (RadioGroup) mHeadView.findViewById(R.id.rg_dynamic_radio);
        mViewPager.setAdapter(mCommentHeadAdapter);
        // The indicator button is picked by position % 3, so three buttons cycle: page 5001 checks
        // button 0, 5002 button 1 and 5003 button 2.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 这里获取viewPage停留再哪一个viewPage
             */
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRadioGroup.getChildAt(position % 3)).setChecked(true);
                // Passes the selected page as arg1; the handler records it and schedules the next
                // advance, so every selection, automatic or manual, restarts the three-second
                // wait.
                imageHandler.sendMessage(Message.obtain(imageHandler,
                        ImageHandler.IMAGE_PAGE, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING://手动滑动
                        // IMAGE_PAUSE does nothing in its own case; the handler drops any queued
                        // IMAGE_UPDATE before its switch, and that is what stops the carousel
                        // during a drag until a page is next selected.
                        imageHandler.sendEmptyMessage(ImageHandler.IMAGE_PAUSE);
                        break;
                }
            }
        });

        // Schedules the first automatic advance three seconds after the header is built;
        // imageHandler is set by a field initializer, so it already exists when onCreateView
        // reaches this line.
        imageHandler.sendEmptyMessageDelayed(ImageHandler.IMAGE_UPDATE, ImageHandler.IMAGE_DURATION);

        mListView.addHeaderView(mHeadView);
    }


    private void initData() {
        if (NetUtil.isNetAvailable(getContext())) {
            requestComment();
            mNetLayout.setVisibility(View.GONE);
        } else {
            // Offline: the spinner is stopped and the retry layout is shown, and its text view
            // calls initData again when clicked.
            ToastUtil.noNetAvailable();
            isRefresh();
            mNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestComment() {
        // The list is emptied and paging restarts before the request, so a failed request leaves it
        // blank with the banner shown.
        page = 1;
        if (mParents != null) {
            mParents.clear();
            mHeadLists.clear();
            mDynamicAdapter.clear();
        }
        OkHttpUtils.post(NetConfig.DYNAMIC_BELLE)
                .tag(this)
                .params("page", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject root = new JSONObject(s);
                            // getJSONArray throws if a key is missing, and the catch skips the
                            // remaining parsing, so a missing "beauty" array also leaves the list
                            // and the page total unfilled.
                            JSONArray array = root.getJSONArray("beauty");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                DynamicHeadItem headItem = new DynamicHeadItem();
                                headItem.parserJson(jsonObject);
                                mHeadLists.add(headItem);
                            }
                            mCommentHeadAdapter.addAll(mHeadLists);
                            mCommentHeadAdapter.notifyDataSetChanged();

                            JSONArray result = root.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                BelleItem belleItem = new BelleItem();
                                belleItem.parserJson(jsonObject);
                                mParents.add(belleItem);
                            }
                            mDynamicAdapter.addAll(mParents);
                            mDynamicAdapter.notifyDataSetChanged();
                            // countpage is read only after both arrays, so it keeps its old value
                            // if either parse fails.
                            altogetherPage = root.getInt("countpage");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded: it hides the retry layout and
                        // stops any spinner.
                        mNetLayout.setVisibility(View.GONE);
                        isRefresh();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        mNetLayout.setVisibility(View.VISIBLE);
                        // On a request error the retry layout is shown over the list that
                        // requestComment has already emptied.
                        isRefresh();
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestComment();
    }

    /**
     * 是否在刷新，不管那种方式恢复刷新都控制当前状态是否在刷新
     */
    private void isRefresh() {
        // Called after every outcome, whether success, error or offline, so a spinner started by a
        // pull is always stopped; for loads not started by a pull it does nothing.
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * 设置点击事件
     */
    private void setListener() {
        mNet.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mDynamicAdapter.setOnFabulous1Listener(this);
        mDynamicAdapter.setOnItemAdapterClickListener(this);
    }

    @Override
    public void onItemClickListener(int position) {
        Bundle bundle = new Bundle();
        // The click position is used directly as an index into mParents to read the post id passed
        // to the details screen.
        bundle.putString("id", String.valueOf(((BelleItem) mParents.get(position)).getId()));
        bundle.putString("type", "2");
        JumpUtil.newInstance().jumpRight(getContext(), DynamicDetailsActivity.class, bundle);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header view, so the check matches only when the final post is on
        // screen, and it runs only when scrolling settles to idle; for example, with one header
        // and 10 posts the count is 11 and the last row is position 10.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
            // With countpage 3, the first two bottom hits fetch pages 2 and 3, and a third hit
            // shows the end-of-list toast.
            if (page < altogetherPage) {
                // The page number is advanced before the request is sent. onError steps it back, so
                // the same page is asked for again.
                page++;
                OkHttpUtils.post(NetConfig.DYNAMIC_BELLE)
                        .tag(this)
                        .params("page", page)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject root = new JSONObject(s);
                                    JSONArray result = root.getJSONArray("result");
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject jsonObject = result.getJSONObject(i);
                                        BelleItem belleItem = new BelleItem();
                                        belleItem.parserJson(jsonObject);
                                        // New posts are appended after the existing entries, so
                                        // earlier positions still point at the same posts.
                                        mParents.add(belleItem);
                                    }
                                    mDynamicAdapter.addAll(mParents);
                                    mDynamicAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                page--;
                                ToastUtil.noNAR();
                            }
                        });
            } else {
                ToastUtil.showShortToast("小叽咕也是有底线的！");
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_dynamic_belle_net:
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onFabulous1Listener(boolean isDownPraise, int position, int type) {
        // Only type 2 is handled: the praise count is changed locally by one, up or down, and the
        // list is redrawn without a new request.
        if (type == 2) {
            BelleItem belleItem = (BelleItem) mParents.get(position);
            if (isDownPraise) {
                belleItem.setPraise(belleItem.getPraise() + 1);
            } else {
                belleItem.setPraise(belleItem.getPraise() - 1);
            }
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 轮播处理
     * 每次收到消息时先清除尚未处理的更新消息
     */
    static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View
         */
        public static final int IMAGE_UPDATE = 0;
        /**
         * 请求暂停轮询
         */
        public static final int IMAGE_PAUSE = 1;
        /**
         * 记录最新的页面Index
         */
        public static final int IMAGE_PAGE = 2;
        /**
         * 图片自动轮播间隔
         */
        public static final int IMAGE_DURATION = 3000;

        /**
         * The fragment is held weakly, so a queued delayed message does not keep it reachable;
         * messages that arrive after it is gone are ignored.
         */
        private WeakReference<DynamicBelleFragment> mWeakReference;
        /**
         * 当前Index
         */
        private int currentPosition = 5000;

        public ImageHandler(WeakReference<DynamicBelleFragment> wk) {
            mWeakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicBelleFragment fragment = mWeakReference.get();

            if (fragment != null) {
                // Every message first drops any queued IMAGE_UPDATE, so only the newest scheduled
                // advance survives, and a pause or a new page cancels the old timer.
                if (fragment.imageHandler.hasMessages(IMAGE_UPDATE)) {
                    fragment.imageHandler.removeMessages(IMAGE_UPDATE);
                }
                switch (msg.what) {
                    case IMAGE_UPDATE:
                        currentPosition++;
                        // Moving the pager fires onPageSelected and then IMAGE_PAGE, which
                        // schedules the next advance; this chain keeps the carousel running. From
                        // the start value 5000, the first advance shows page 5001.
                        fragment.mViewPager.setCurrentItem(currentPosition);//切换当前显示的图片
                        break;
                    case IMAGE_PAUSE:

                        break;
                    case IMAGE_PAGE:
                        // Resyncs with the page actually shown, so after a manual swipe to page
                        // 4998 the next advance goes to 4999.
                        currentPosition = msg.arg1;
                        fragment.imageHandler.sendEmptyMessageDelayed(IMAGE_UPDATE, IMAGE_DURATION);
                        break;
                }
            }
        }
    }

    /**
     * 控制自动轮播
     */
    ImageHandler imageHandler = new ImageHandler(new WeakReference<>(this));

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the first-page and paging requests, since both are tagged with this fragment, and
        // drops the carousel's pending messages so it stops advancing.
        OkHttpUtils.getInstance().cancelTag(this);
        imageHandler.removeCallbacksAndMessages(null);
    }
}
