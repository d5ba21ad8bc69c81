/*
 * Lets the user look up people to add as friends. When the view is created it posts one request
 * and keeps the parsed result list in memory, and later lookups filter that list locally instead
 * of calling the server again. A tap on the lookup button reads the trimmed text, and
 * searchFriends keeps the entries whose nickname or phone contains it, then either attaches a new
 * adapter to the RecyclerView or shows the not-found view. Emptying the text, by the cancel icon
 * or by deleting, detaches the adapter and hides the icon.
 */
package com.priribex.car.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.R;
import com.priribex.car.adapter.AddPeopleFriendAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.FriendsPeopleBean;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.KeyBoardUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 添加好友界面下AddFriends-People的fragment类
 */

public class AddPeopleFragment extends BaseFragment implements View.OnClickListener {


    private View mView;
    private ImageView mCancel, mCloseHistory;
    private EditText mFindET;
    private RelativeLayout mHideView; //隐藏的视图
    private TextView mLookup;  //查找按钮
    private TextView mNotFoundView;  //rv中显示未找到的视图
    private RecyclerView mRv;
    private AddPeopleFriendAdapter mPeopleFriendAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Matches from the latest lookup; each search builds a new list rather than clearing this one.
     */
    private ArrayList<FriendsPeopleBean.ResultBean> mSearchedFriendData;
    /**
     * Full list from the server, which the request callback replaces; it starts empty, so a lookup
     * before the reply arrives matches nothing and shows the not-found view.
     */
    private ArrayList<FriendsPeopleBean.ResultBean> result = new ArrayList<>();

    /**
     * 保存输入的关键字
     */
    private String sFriendsText;

    public static AddPeopleFragment newInstance() {
        return new AddPeopleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_addfriends_people, container, false);
        // The request is sent before the views are looked up; its callback only replaces result
        // and touches no view, so it does not depend on initView having run.
        aboutGetNetFriendsList();
        initView();
        // setData applies the layout manager that initDate creates, so initDate must run first.
        initDate();
        setData();
        setListener();
        return mView;
    }

    private void setListener() {
        mCancel.setOnClickListener(this);
        mFindET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching an empty field, by the cancel icon or by deleting, removes the adapter
                // so earlier matches disappear; non-empty edits change nothing until lookup is
                // tapped.
                if (s.length() == 0) {
                    mRv.setAdapter(null);
                    mCancel.setVisibility(View.GONE);
                }
            }
        });
        mFindET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                sFriendsText = mFindET.getText().toString().trim();
                // Handles the keyboard search action or an Enter key: it stores and logs the
                // trimmed text, or toasts when it is empty, and returns true in both cases so the
                // editor treats the event as consumed; searchFriends is run only from the lookup
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(sFriendsText)) {
                        flag = true;
                        L.e("setOnEditorActionListener 查阅关键字" + sFriendsText);
                    } else {
                        Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_SHORT).show();
                        flag = true;
                    }
                }
                return flag;
            }
        });
    }

    /**
     * Filters the cached list by substring with String.contains, which is case-sensitive; for
     * example "13" matches a nickname "Ann13" or any phone number containing "13".
     */
    private void searchFriends(String s) {
        if (s.length() != 0) {
            mCancel.setVisibility(View.VISIBLE);
            mSearchedFriendData = new ArrayList<>();

            for (int i = 0; i < result.size(); i++) {
                // Both getters are called on every entry, so each entry needs a non-null nickname
                // and phone.
                if (result.get(i).getUs_nickname().contains(s) || result.get(i).getUs_phone().contains(s)) {
                    mSearchedFriendData.add(result.get(i));
                }
            }
            if (!mSearchedFriendData.isEmpty() && mSearchedFriendData.size() > 0) {
                createAdapter(mSearchedFriendData, 1);
            } else {
                mNotFoundView.setVisibility(View.VISIBLE);
            }
        } else {
            mCancel.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the not-found view and puts a new adapter over the given list, replacing any adapter
     * from an earlier search.
     */
    private void createAdapter(List<FriendsPeopleBean.ResultBean> friendData, int type) {
        mNotFoundView.setVisibility(View.GONE);
        mPeopleFriendAdapter = new AddPeopleFriendAdapter(getContext(), friendData);
        mRv.setAdapter(mPeopleFriendAdapter);

    }


    private void initDate() {
        mLookup.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(getContext());
    }

    private void setData() {
        mRv.setLayoutManager(mLayoutManager);
    }

    private void initView() {
        mFindET = (EditText) mView.findViewById(R.id.addFriends_query_text);
        mCancel = (ImageView) mView.findViewById(R.id.addFriends_cancel);
        mHideView = (RelativeLayout) mView.findViewById(R.id.Friends_hideView);
        mCloseHistory = (ImageView) mView.findViewById(R.id.Friends_closeHistory);
        mRv = (RecyclerView) mView.findViewById(R.id.Friends_recyclerView);
        mNotFoundView = (TextView) mView.findViewById(R.id.Friends_notFoundView);
        mLookup = (TextView) mView.findViewById(R.id.addFriends_lookup);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFriends_lookup:
                sFriendsText = mFindET.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and gets
                // the prompt toast.
                if (sFriendsText.length() == 0) {
                    ToastUtil.showShortToast("跪请您朋友的大名'");
                } else {
                    searchFriends(sFriendsText);
                }
                break;
            // Setting empty text fires afterTextChanged with length 0, which detaches the adapter
            // and hides this icon.
            case R.id.addFriends_cancel:
                //清空查询记录
                mFindET.setText("");
                //隐藏软键盘
                KeyBoardUtil.closeKeyBord(mFindET, getContext());
                break;
        }
    }

    private void aboutGetNetFriendsList() {
        // Phone and nickname are both sent with the value sFriendsText holds when the request is
        // built; the reply is parsed with Gson into FriendsPeopleBean.
        OkHttpUtils.post(NetConfig.SEARCH_FRIENDS_PEOPLE)
                .tag(this)
                .params("phone", sFriendsText)
                .params("nickname", sFriendsText)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        FriendsPeopleBean friendsBean = gson.fromJson(s, FriendsPeopleBean.class);
                        // Replaces the reference rather than adding to it, so later lookups see
                        // only this reply's entries.
                        result = friendsBean.getResult();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the cache keeps what it held before, which is the empty list
                        // on a first load.
                        ToastUtil.showShortToast("获取数据失败");
                    }
                });

    }

}
