/*
 * Shows the signed-in user's friend list with a header row and a letter side bar. The list is
 * backed by a local FriendDao cache and a QUERY_FRIEND server request. On creation it fills the
 * list from the cache when the cache has rows, otherwise from the server. The server path deletes
 * every cached friend, stores the fresh ones and sorts them for display, and a failed or rejected
 * request falls back to the cache. mFriends and the adapter hold the same sorted order, so a list
 * position minus one for the header is an mFriends index for clicks and side-bar jumps. A
 * broadcast receiver and the InfoNumDao counter keep the header's friend-request badge current.
 */
package com.priribex.car.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.FriendAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.receiver.SelfAppReceiver;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.friend.AddFriendsActivity;
import com.priribex.car.ui.friend.NewFriendActivity;
import com.priribex.car.ui.friend.PersonGroupActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.PinyinUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.SideBarView;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendFragment extends BaseFragment implements View.OnClickListener,
        SideBarView.OnTouchLetterChangedListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{

    private View mView;
    private VerticalSwipeRefreshLayout mSwipe;
    private ListView mListView;
    private SideBarView mSideView;
    private View mHead;
    private RelativeLayout mLayout1;
    private LinearLayout mLayout2;
    private TextView mPrompt,mFriendHint;
    private ImageView mFriendAdd;
    private FriendAdapter mAdapter;
    /**
     * Holds the same entries, in the same sorted order, as the adapter; click and side-bar lookups
     * index into it directly.
     */
    private ArrayList<FriendEntity> mFriends;
    /**
     * Registered in initReceiver for ADD_FRIEND_NUM and unregistered in onDestroy; it is handed
     * the header badge view to update.
     */
    private SelfAppReceiver mReceiver;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_friend, container,false);
        initView();
        initReceiver();
        initData();
        setListener();
        return mView;
    }

    /**
     * While the global refresh flag stays set, every start queries the server again; only a
     * successful server load clears it.
     */
    @Override
    public void onStart() {
        super.onStart();
        setMessageViewHint();
        if(App.getApp().isRefresh()){
            requestFriend();
        }
    }

    private void initReceiver() {
        IntentFilter friend = new IntentFilter();
        friend.addAction(ActionUtil.ADD_FRIEND_NUM);
        mReceiver = SelfAppReceiver.newInstance();
        mReceiver.SetFriendMessage(mFriendHint);
        getContext().registerReceiver(mReceiver, friend);
    }

    /**
     * Uses a separate refresh-friend flag, cleared before the request is sent, so each time it is
     * set it triggers at most one request here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setMessageViewHint();
        if (App.getApp().isRefreshFriend()){
            App.getApp().setRefreshFriend(false);
            requestFriend();
        }
    }

    /**
     * Reads only the first InfoNumEntity row: a count of 3 shows "3" on the badge and 0 hides it,
     * while an empty table leaves the badge as it was.
     */
    private void setMessageViewHint() {
        InfoNumDao numDao = new InfoNumDao(getContext());
        List<InfoNumEntity> numEntities = numDao.find();
        if(!numEntities.isEmpty()){
            InfoNumEntity numEntity = numEntities.get(0);
            int add_friend = numEntity.getAdd_friend();
            if(add_friend!=0){
                mFriendHint.setVisibility(View.VISIBLE);
                mFriendHint.setText(String.valueOf(add_friend));
            }else{
                mFriendHint.setVisibility(View.GONE);
            }
        }
        numDao.closeDB();
    }

    private void setListener() {
        mSideView.setOnTouchLetterChangedListener(this);
        mSwipe.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mFriendAdd.setOnClickListener(this);
    }

    /**
     * mFriendHint and the two tappable layouts belong to the inflated header rather than to mView,
     * so they are looked up through mHead.
     */
    private void initView() {
        mSwipe = (VerticalSwipeRefreshLayout)mView.findViewById(R.id.srl_friends_swipe);
        mListView = (ListView)mView.findViewById(R.id.lv_friends_listView);
        mSideView = (SideBarView)mView.findViewById(R.id.sbv_friends_bar);

        // Inflated with no parent; once added as a list header in initData it occupies list
        // position 0.
        mHead = LayoutInflater.from(getContext()).inflate(R.layout.item_friend_head, null);
        mLayout1 = (RelativeLayout) mHead.findViewById(R.id.ll_friends_layout1);
        mFriendHint = (TextView) mLayout1.findViewById(R.id.tv_friends_head_hint);
        mLayout2 = (LinearLayout) mHead.findViewById(R.id.ll_friends_layout2);
        mPrompt = (TextView)mView.findViewById(R.id.tv_friends_prompt);
        mFriendAdd = (ImageView)mView.findViewById(R.id.iv_friends_add);
    }

    /**
     * The header is added before setAdapter, the order that older ListView versions require, and
     * the adapter is attached only after the load has been started.
     */
    private void initData() {
        mFriends = new ArrayList<>();
        mAdapter = new FriendAdapter(getContext());
        mListView.addHeaderView(mHead);

        FriendDao friendDao = new FriendDao(getContext());
        List<FriendEntity> friendEntities = friendDao.find();
        // With cached rows the list is built offline; with none it asks the server, or shows the
        // no-network toast and leaves the list empty.
        if(!friendEntities.isEmpty()){
            noNetSetData();
        }else {
            if(NetUtil.isNetAvailable(getContext())){
                requestFriend();
            }else {
                ToastUtil.noNetAvailable();
            }
        }
        friendDao.closeDB();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Empties both the adapter and mFriends before the call so the response can refill them; until
     * it arrives the list shows nothing.
     */
    private void requestFriend() {
        if(mAdapter != null){
            mAdapter.clear();
        }
        if(mFriends != null){
            mFriends.clear();
        }
        OkHttpUtils.post(NetConfig.QUERY_FRIEND)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            boolean status = json.getBoolean("status");
                            // A false status is handled like a network failure: the cached friends
                            // are shown instead.
                            if(status){
                                JSONArray result = json.getJSONArray("result");
                                // The cache is replaced rather than merged: every stored friend is
                                // deleted by id before the server rows are added.
                                FriendDao friendDao = new FriendDao(getContext());
                                List<FriendEntity> friendEntities = friendDao.find();
                                for (int i = 0; i < friendEntities.size(); i++) {
                                    friendDao.delete(friendEntities.get(i).get_id());
                                }
                                // Each result row becomes one FriendEntity that is added both to
                                // mFriends and to the cache; the display name and its pinyin use
                                // fr_nickname when it is non-empty, else us_nickname.
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject = result.getJSONObject(i);
                                    String name = jsonObject.getString("fr_nickname").isEmpty()?
                                                jsonObject.getString("us_nickname")
                                                :jsonObject.getString("fr_nickname");
                                    String pinyin = PinyinUtil.getPinyin(name);
                                    // us_name is parsed as an int; a non-numeric value throws and,
                                    // like any JSON error, ends in the catch below, which only
                                    // prints the stack trace.
                                    FriendEntity friendEntity = new FriendEntity(
                                            jsonObject.getInt("us_id"),
                                            App.getApp().getUserEntity().get_id(),
                                            Integer.parseInt(jsonObject.getString("us_name")),
                                            jsonObject.getString("us_nickname"),
                                            pinyin,
                                            jsonObject.getString("us_img"),
                                            jsonObject.getString("us_sex"),
                                            jsonObject.getString("us_birthday"),
                                            jsonObject.getString("us_address"),
                                            jsonObject.getString("us_autograph"),
                                            jsonObject.getInt("us_exp"),
                                            jsonObject.getString("us_yes"),
                                            jsonObject.getString("us_infor"),
                                            jsonObject.getString("us_phone"),
                                            jsonObject.getString("fr_nickname").isEmpty() ?
                                                    jsonObject.getString("us_nickname")
                                                    :jsonObject.getString("fr_nickname"),
                                            jsonObject.getString("us_qq"),
                                            jsonObject.getString("us_wechat"),
                                            jsonObject.getString("us_blog")
                                    );
                                    mFriends.add(friendEntity);
                                    friendDao.add(friendEntity);
                                }
                                friendDao.closeDB();
                                if(mFriends.isEmpty()){
                                    mPrompt.setVisibility(View.VISIBLE);
                                }else {
                                    mPrompt.setVisibility(View.GONE);
                                }
                                // Clearing the global flag here stops onStart from requesting
                                // again.
                                App.getApp().setRefresh(false);
                                // Sorting mFriends before addAll keeps the adapter's order
                                // identical to mFriends, which onItemClick and
                                // onTouchLetterChanged rely on.
                                Collections.sort(mFriends);
                                mAdapter.addAll(mFriends);
                                mAdapter.notifyDataSetChanged();
                                hideRefreshing();
                            }else {
                                noNetSetData();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        noNetSetData();
                        hideRefreshing();
                    }
                });
    }

    /**
     * Appends cached friends to mFriends without clearing it, so each caller starts from an empty
     * list. Each friend's pinyin is recomputed from its nickname, or from its name when the
     * nickname is empty, before sorting, and the prompt shows only when the cache is empty.
     */
    private void noNetSetData() {
        hideRefreshing();
        FriendDao friendDao = new FriendDao(getContext());
        List<FriendEntity> data = friendDao.find();
        if(!data.isEmpty()){
            for (int i = 0; i < data.size(); i++) {
                FriendEntity friend = data.get(i);
                String name = friend.getNickName().isEmpty()? friend.getName():friend.getNickName();
                String pinyin = PinyinUtil.getPinyin(name);
                friend.setPinyin(pinyin);
                mFriends.add(friend);
                Collections.sort(mFriends);
            }
            mAdapter.addAll(mFriends);
        }
        mPrompt.setVisibility(data.isEmpty()? View.VISIBLE: View.GONE);
        mAdapter.notifyDataSetChanged();
        friendDao.closeDB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in initReceiver.
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * The header's two layouts open NewFriendActivity and PersonGroupActivity, and the add icon
     * opens AddFriendsActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_friends_layout1:
                JumpUtil.newInstance().jumpRight(getContext(), NewFriendActivity.class);
                break;
            case R.id.ll_friends_layout2:
                JumpUtil.newInstance().jumpRight(getContext(),PersonGroupActivity.class);
                break;
            case R.id.iv_friends_add:
                JumpUtil.newInstance().jumpRight(getContext(),AddFriendsActivity.class);
                break;
        }
    }

    /**
     * Scrolls to the first friend whose pinyin starts with the touched letter, adding one for the
     * header; "↑" scrolls to the header. Both checks run inside the loop, so an empty list makes
     * the touch do nothing.
     */
    @Override
    public void onTouchLetterChanged(String letter) {
        if(!mFriends.isEmpty()) {
            for (int i = 0; i < mFriends.size(); i++) {
                FriendEntity friend = mFriends.get(i);
                // A friend with empty pinyin gets an empty initial, which matches only an empty
                // letter.
                String initial = friend.getPinyin().isEmpty() ? "" : String.valueOf(friend.getPinyin().charAt(0));
                if (TextUtils.equals(initial, letter)) {
                    // the list header occupies position 0
                    mListView.setSelection(i + 1);
                    break;
                } else if (letter.equals("↑")) {
                    mListView.setSelection(0);
                    break;
                }
            }
        }
    }

    /**
     * Position 0 is the header and is ignored; position 3, for example, opens the friend at
     * mFriends index 2, passing its id and the type "3" as strings.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position != 0){
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(mFriends.get(position - 1).get_id()));
            bundle.putString("type","3");
            JumpUtil.newInstance().jumpRight(getContext(), LobbyFriendDataActivity.class, bundle);
        }
    }

    /**
     * A pull to refresh clears both lists, then reloads from the server when the network is
     * available, otherwise from the cache.
     */
    @Override
    public void onRefresh() {
        if(mAdapter != null){
            mAdapter.clear();
        }
        if(mFriends != null){
            mFriends.clear();
        }
        if(NetUtil.isNetAvailable(getContext())){
            requestFriend();
        }else {
            noNetSetData();
        }
    }

    /**
     * Called on each load path so the spinner stops whether the data came from the server or the
     * cache.
     */
    private void hideRefreshing() {
        if(mSwipe.isRefreshing()){
            mSwipe.setRefreshing(false);
        }
    }

}
