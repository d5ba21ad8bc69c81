/*
 * Shows a paged list of question posts fetched by POST from the server, with pull-to-refresh,
 * load-more on scroll and a keyword search that shows its results in a second list. onCreateView
 * binds the views, runs the first load through initData and then wires the listeners. initData
 * checks connectivity and either calls request for page 1 or shows the retry layout. Main rows
 * collect in mParents and search rows in mParentFind, each shown through its own DynamicAdapter,
 * and the code hides the refresh layout when the search list shows and the other way round.
 * Tapping a row in either list opens a detail screen with type "4", and onStart reloads when a
 * stored flag of that type is set.
 */
package com.priribex.car.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.R;
import com.priribex.car.adapter.DynamicAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.json.DynamicParent;
import com.priribex.car.entity.json.QuestionsItem;
import com.priribex.car.ui.Community.MyDynamicActivity;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, pull-to-refresh, row taps and list scrolling; setListener
 * registers all of these.
 */
public class DynamicQuestionsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private ListView mFindListView, mListView; //查询结果
    private VerticalSwipeRefreshLayout mSwipe; //下拉刷新
    private View mView;
    private EditText mContent;
    private TextView mSearch, mAsk;//搜索按钮
    private List<DynamicParent> mParents, mParentFind; //列表数据、搜索到的数据
    private DynamicAdapter mDynamicAdapter, mDynamicFindAdapter; //适配器
    /**
     * Page most recently asked for. request and onRefresh set it back to 1, and the scroll handler
     * raises it, lowering it again if that load fails.
     */
    private int page = 1;
    /**
     * Total page count read from countpage on each page-1 reply; load-more compares page against
     * it.
     */
    private int altogetherPage;
    private TextView mNet; // 重新加载
    private RelativeLayout mNetLayout; //没有网络


    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static DynamicQuestionsFragment newInstance() {
        return new DynamicQuestionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dynamic_questions, container, false);
        // initView must run before initData, because request clears and fills the adapter that
        // initView creates. Listeners are attached only after the first request is under way.
        initView();
        initData();
        setListener();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preference file works as a one-shot signal. When its exit flag is true and its type
        // is "4", the type this fragment sends to DynamicDetailsActivity, the flag is reset to
        // false before reloading, so one signal gives one reload. Any other type leaves the flag
        // set.
        SharedPreferences isDynamicDetails = getContext().getSharedPreferences("isDynamicDetails", Context.MODE_PRIVATE);
        boolean isDetails = isDynamicDetails.getBoolean("exit", false);
        if (isDetails) {
            String type = isDynamicDetails.getString("type", "");
            if ("4".equals(type)) {
                SharedPreferences.Editor editor = isDynamicDetails.edit();
                editor.putBoolean("exit", false);
                editor.apply();
                initData();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mFindListView = (ListView) mView.findViewById(R.id.lv_questions_findListView);
        mSwipe = (VerticalSwipeRefreshLayout) mView.findViewById(R.id.srl_questions_swipe);
        mListView = (ListView) mView.findViewById(R.id.lv_questions_listView);
        mContent = (EditText) mView.findViewById(R.id.et_questions_content);
        mSearch = (TextView) mView.findViewById(R.id.tv_questions_search);
        mAsk = (TextView) mView.findViewById(R.id.tv_questions_ask);
        mParents = new ArrayList<>();
        mParentFind = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(getContext());
        mListView.setAdapter(mDynamicAdapter);
        mDynamicFindAdapter = new DynamicAdapter(getContext());
        mFindListView.setAdapter(mDynamicFindAdapter);
        mNetLayout = (RelativeLayout) mView.findViewById(R.id.rl_dynamic_questions_netLayout);
        mNet = (TextView) mView.findViewById(R.id.tv_dynamic_questions_net);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Online: request page 1 and hide the retry layout. Offline: toast, show the retry layout
        // and stop any pull-to-refresh spinner, since no reply will arrive to stop it.
        if (NetUtil.isNetAvailable(getContext())) {
            request();
            mNetLayout.setVisibility(View.GONE);
        } else {
            ToastUtil.noNetAvailable();
            mNetLayout.setVisibility(View.VISIBLE);
            isRefresh();
        }
    }

    /**
     * 网络请求
     */
    private void request() {
        // The old rows are dropped and paging restarts before the request is sent, so the list
        // stays empty until the reply arrives.
        page = 1;
        if (mParents != null) {
            mParents.clear();
            mDynamicAdapter.clear();
        }
        // Page is 1 here; later pages are requested only from onScrollStateChanged.
        PostRequest post = OkHttpUtils.post(NetConfig.DYNAMIC_QUESTIONS).params("page", page);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // When status is false no rows are added, but the adapter update and the
                    // countpage read below still run.
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            QuestionsItem questionsItem = new QuestionsItem();
                            questionsItem.parserJson(jsonData);
                            mParents.add(questionsItem);
                        }
                    }
                    // mParents was cleared before sending, so at this point it holds only this
                    // reply's rows.
                    mDynamicAdapter.addAll(mParents);
                    mDynamicAdapter.notifyDataSetChanged();
                    // getInt throws JSONException if countpage is absent, and the catch then skips
                    // hiding the retry layout and stopping the spinner.
                    altogetherPage = jsonObject.getInt("countpage");
                    mNetLayout.setVisibility(View.GONE);
                    isRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed load shows the retry layout, whose button calls initData again, and
                // stops the spinner.
                super.onError(call, response, e);
                ToastUtil.noNAR();
                mNetLayout.setVisibility(View.VISIBLE);
                isRefresh();
            }
        });
    }

    /**
     * 注册监听事件
     */
    private void setListener() {
        mNet.setOnClickListener(this);//重新加载
        mAsk.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mFindListView.setOnItemClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //清空搜索后，返回动态最新信息
                if (s.toString().isEmpty() && mSwipe.getVisibility() == View.GONE) {
                    // mSwipe being GONE means search results are on screen, and only then does an
                    // emptied box switch back. The search adapter is not cleared here; the next
                    // search clears it first.
                    mFindListView.setVisibility(View.GONE);
                    if (mParentFind != null) {
                        mParentFind.clear();
                    }
                    mSwipe.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Sends the trimmed search text with type "3" to MyDynamicActivity, then resets
                // the search state. setText("") also fires afterTextChanged, which makes the same
                // swap when results were showing.
                case R.id.tv_questions_ask: {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "3");
                    bundle.putString("content", mContent.getText().toString().trim());
                    JumpUtil.newInstance().jumpRight(getContext(), MyDynamicActivity.class, bundle);
                    mContent.setText("");
                    mFindListView.setVisibility(View.GONE);
                    mSwipe.setVisibility(View.VISIBLE);
                    if (mParentFind != null) {
                        mParentFind.clear();
                    }
                }
                break;
                case R.id.tv_questions_search: {
                    // Old results are dropped before the checks, so an empty query or a missing
                    // connection also leaves the result list empty.
                    if (mParentFind != null) {
                        mParentFind.clear();
                        mDynamicFindAdapter.clear();
                    }
                    if (NetUtil.isNetAvailable(getContext())) {
                        // The emptiness check uses the trimmed text, but search encodes the
                        // untrimmed text, so spaces around the words still go to the server.
                        if (!mContent.getText().toString().trim().isEmpty()) {
                            search();
                        } else {
                            ToastUtil.showShortToast("搜索条件不能为空");
                        }
                    } else {
                        ToastUtil.noNetAvailable();
                    }
                }

                break;
                case R.id.tv_dynamic_questions_net: {
                    initData();
                }
                break;
            }
        }
    }

    /**
     * 查找
     */
    private void search() {
        // The dialog stays up until a reply or an error arrives. Both callbacks dismiss it,
        // including after a JSON parse failure, because dismiss comes after the catch.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "正在搜索...");
        try {
            // URLEncoder converts the text to form-encoded UTF-8, for example "a b" becomes "a+b".
            PostRequest post = OkHttpUtils.post(NetConfig.QUESTIONS_SEARCH).params("pb_title", URLEncoder.encode(mContent.getText().toString(), "UTF-8"));
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonData = jsonArray.getJSONObject(i);
                                QuestionsItem questionsItem = new QuestionsItem();
                                questionsItem.parserJson(jsonData);
                                mParentFind.add(questionsItem);
                            }
                            // With no hits the main list stays visible and a toast is shown; with
                            // hits the search list replaces the refresh layout.
                            if (mParentFind.size() == 0) {
                                mSwipe.setVisibility(View.VISIBLE);
                                mFindListView.setVisibility(View.GONE);
                                ToastUtil.showShortToast("抱歉！小叽咕未找到该信息！");
                            } else {
                                mSwipe.setVisibility(View.GONE);
                                mFindListView.setVisibility(View.VISIBLE);
                            }
                            mDynamicFindAdapter.addAll(mParentFind);
                            mDynamicFindAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtil.noNAR();
                    progressDialog.dismiss();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; the
            // checked exception still has to be caught.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // initData sends page 1 through request, which also resets page. When offline, initData
        // stops the spinner instead.
        page = 1;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two lists are told apart by view id, and position indexes the matching backing list,
        // so each list relies on its adapter rows being in the same order as that list.
        switch (parent.getId()) {
            case R.id.lv_questions_listView: {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(((QuestionsItem) mParents.get(position)).getId()));
                // Type "4" is the same value onStart checks in the isDynamicDetails preferences.
                bundle.putString("type", "4");
                JumpUtil.newInstance().jumpRight(getContext(), DynamicDetailsActivity.class, bundle);
            }
            break;
            case R.id.lv_questions_findListView: {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(((QuestionsItem) mParentFind.get(position)).getId()));
                bundle.putString("type", "4");
                JumpUtil.newInstance().jumpRight(getContext(), DynamicDetailsActivity.class, bundle);
            }
            break;
        }
    }

    /**
     * Stops the pull-to-refresh spinner only if it is showing. It is called after a page-1 load
     * succeeds or fails and when the device is offline.
     */
    private void isRefresh() {
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling has stopped and the last row is on screen. altogetherPage
        // stays 0 until a first page loads, so no further page is asked for before that.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
            // Example: with countpage 3 and page 1, two scrolls to the bottom load pages 2 and 3.
            // A third scroll finds page equal to altogetherPage and shows the end-of-list toast.
            if (page < altogetherPage) {
                page++;
                PostRequest post = OkHttpUtils.post(NetConfig.DYNAMIC_QUESTIONS).params("page", page);
                post.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    QuestionsItem questionsItem = new QuestionsItem();
                                    questionsItem.parserJson(jsonData);
                                    // Rows of the new page are added after those already in
                                    // mParents.
                                    mParents.add(questionsItem);
                                }
                            }
                            mDynamicAdapter.addAll(mParents);
                            mDynamicAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The failed page is asked for again on the next scroll.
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
}
