/*
 * Hosts the app's main screen. A radio group switches between five fragments that share one
 * container. At creation it refreshes the local car-group, car and friend tables from the server.
 * onCreate must run initView before initSQL, because the receiver registered there is handed the
 * friend-hint badge that initView looks up. Each refresh empties its table right away, then posts
 * a request keyed by the logged-in user's id and refills the table in the success callback.
 * onStart reads the pending friend-request count into the badge, and the back key exits only on a
 * second press within two seconds.
 */
package com.priribex.car.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseFragmentActivity;
import com.priribex.car.db.CarDao;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.entity.CarportEntity;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.fragment.DynamicFragment;
import com.priribex.car.fragment.FriendFragment;
import com.priribex.car.fragment.GroupFragment;
import com.priribex.car.fragment.NewsFragment;
import com.priribex.car.fragment.PersonFragment;
import com.priribex.car.receiver.SelfAppReceiver;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.PinyinUtil;
import com.priribex.car.utils.ToastUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the radio group's listener, so onCheckedChanged is the only path from a tab
 * tap to select.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    /**
     * Badge showing the pending friend-request count; onStart sets its text and visibility, and
     * initReceiver hands it to the receiver.
     */
    private TextView mFriendHint;

    /**
     * Each tab fragment stays null until its tab is first selected; after that it is kept and only
     * shown or hidden.
     */
    private NewsFragment mNewsFragment;
    private DynamicFragment mDynamicFragment;
    private FriendFragment mFriendFragment;
    private PersonFragment mPersonFragment;
    private GroupFragment mGroupFragment;
    /**
     * Registered in initReceiver during onCreate and unregistered in onDestroy, so its lifetime
     * spans the whole activity.
     */
    private SelfAppReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobclickAgent.setDebugMode(true);

        // Must come before initSQL, because initReceiver passes mFriendHint to the receiver and
        // the field is null until initView has looked it up.
        initView();

        initSQL();
    }


    /**
     * Starts the three server refreshes; each writes only its own table, so the order in which
     * their responses arrive does not matter.
     */
    private void initSQL() {
        initReceiver();

        initJoinBrandGroup();

        initCarportInfo();

        initFriendInfo();

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*判断设备中是否加入了车友群*/
    private void initJoinBrandGroup() {
        /*先清除所有数据*/
        CarWarehouseDao carWarehouseDao = new CarWarehouseDao(this);
        List<CarWarehouseEntity> carWarehouses = carWarehouseDao.find();
        // Rows are deleted one at a time by id; with an empty table the loop is skipped and only
        // closeDB runs.
        if (!carWarehouses.isEmpty()) {
            for (int i = 0; i < carWarehouses.size(); i++) {
                carWarehouseDao.delete(carWarehouses.get(i).get_id());
            }
        }
        // The table stays empty from here until the response arrives, so anything reading it in
        // between sees no groups.
        carWarehouseDao.closeDB();

        /*查询加入的车友群信息*/
        OkHttpUtils.post(NetConfig.CAR_QUERY_GROUP)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            CarWarehouseDao carWarehouseDao = new CarWarehouseDao(MainActivity.this);
                            // Rows are inserted only when status is true; a missing key or wrong
                            // type makes a JSON getter throw, which stops the loop but leaves the
                            // rows already added in place.
                            if (object.getBoolean("status")) {
                                JSONArray array = object.getJSONArray("result");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);

                                    // Each result element supplies ch_id, ch_name, ch_img and
                                    // ch_num, passed to the entity in that order.
                                    CarWarehouseEntity carWarehouseEntity = new CarWarehouseEntity(
                                            jsonObject.getInt("ch_id"),
                                            jsonObject.getString("ch_name"),
                                            jsonObject.getString("ch_img"),
                                            jsonObject.getInt("ch_num"));
                                    carWarehouseDao.add(carWarehouseEntity);
                                }
                                carWarehouseDao.closeDB();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*初始化所有车辆信息*/
    private void initCarportInfo() {
        /*初始化车辆信息*/
        final CarDao carDao = new CarDao(MainActivity.this);
        // deleteAll runs before the request goes out; the same carDao instance is captured by the
        // callback and closed there after the refill.
        carDao.deleteAll();
        OkHttpUtils.post(NetConfig.CARPORT_LOOK)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        // Gson maps the whole body to CarportEntity, and the car list is stored
                        // only when the parsed code equals NetConfig.REQUEST_OK.
                        CarportEntity carportEntity = gson.fromJson(s, CarportEntity.class);
                        if (carportEntity != null && carportEntity.getCode() == NetConfig.REQUEST_OK) {
                            List<CarEntity> result = carportEntity.getResult();
                            for (int i = 0; i < result.size(); i++) {
                                carDao.add(result.get(i));
                            }
                            carDao.closeDB();
                        }
                    }
                });
    }

    /*初始化所有好友信息*/
    private void initFriendInfo() {

        final FriendDao friendDao = new FriendDao(this);

        // This is the same clear-then-refill pattern as the car-group table: existing friends are
        // deleted by id before the request is sent.
        List<FriendEntity> friendEntities = friendDao.find();

        if (!friendEntities.isEmpty()) {
            for (int i = 0; i < friendEntities.size(); i++) {
                friendDao.delete(friendEntities.get(i).get_id());
            }
        }
        friendDao.closeDB();

        OkHttpUtils.post(NetConfig.QUERY_FRIEND)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // A fresh FriendDao is opened inside the callback, because the one
                            // above was closed right after the deletions.
                            if (object.getBoolean("status")) {
                                JSONArray array = object.getJSONArray("result");
                                /*创建数据库*/
                                FriendDao friendDao = new FriendDao(MainActivity.this);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // The owner id is the logged-in user's id and us_name is
                                    // parsed as an integer. The display name is fr_nickname unless
                                    // it is blank, in which case us_nickname is used. The pinyin
                                    // field is built from fr_nickname, or from us_nickname when
                                    // fr_nickname is empty.
                                    FriendEntity friendEntity = new FriendEntity(
                                            jsonObject.getInt("us_id"),
                                            App.getApp().getUserEntity().get_id(),
                                            Integer.parseInt(jsonObject.getString("us_name")),
                                            jsonObject.getString("us_nickname"),
                                            PinyinUtil.getPinyin(jsonObject.getString("fr_nickname").isEmpty() ?
                                                    jsonObject.getString("us_nickname") :
                                                    jsonObject.getString("fr_nickname")),
                                            jsonObject.getString("us_img"),
                                            jsonObject.getString("us_sex"),
                                            jsonObject.getString("us_birthday"),
                                            jsonObject.getString("us_address"),
                                            jsonObject.getString("us_autograph"),
                                            jsonObject.getInt("us_exp"),
                                            jsonObject.getString("us_yes"),
                                            jsonObject.getString("us_infor"),
                                            jsonObject.getString("us_phone"),
                                            jsonObject.getString("fr_nickname").trim().isEmpty() ?
                                                    jsonObject.getString("us_nickname") :
                                                    jsonObject.getString("fr_nickname"),
                                            jsonObject.getString("us_qq"),
                                            jsonObject.getString("us_wechat"),
                                            jsonObject.getString("us_blog")
                                    );
                                    friendDao.add(friendEntity);
                                }
                                friendDao.closeDB();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initReceiver() {
        /*创建广播接收器过滤器*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtil.ADD_FRIEND);
        // The receiver gets the badge view so it can update mFriendHint when an ADD_FRIEND
        // broadcast arrives.
        mReceiver = SelfAppReceiver.newInstance();

        /*设置提示信息*/
        mReceiver.SetMainMessage(mFriendHint);
        /*注册广播接收器*/
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        /*是否有添加好友信息*/
        InfoNumDao infoNumDao = new InfoNumDao(this);
        // This runs on every start, so the badge shows the count stored in the first InfoNumEntity
        // row each time the screen becomes visible again.
        List<InfoNumEntity> infoNumEntities = infoNumDao.find();
        // With no row the badge keeps its current state; a count of 3 shows "3", while a count of
        // 0 hides the badge.
        if (!infoNumEntities.isEmpty()) {
            InfoNumEntity infoNumEntity = infoNumEntities.get(0);

            int nums = infoNumEntity.getAdd_friend();

            if (nums != 0) {
                mFriendHint.setText(String.valueOf(nums));
                mFriendHint.setVisibility(View.VISIBLE);
            } else {
                mFriendHint.setVisibility(View.GONE);
            }
        }
        // closeDB runs whether or not a row was found.
        infoNumDao.closeDB();

    }

    private void initView() {
        /*初始化控件*/
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_main_radio);
        mFriendHint = (TextView) findViewById(R.id.tv_main_friend);

        // Shows the first tab's fragment directly. Checking button 0 afterwards does not call
        // select a second time, because the listener is attached only after setChecked.
        select(0);
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(0);
        radioButton.setChecked(true);


        /*设置监听*/
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Maps tab index to fragment: 0 group, 1 news, 2 dynamic, 3 friend, 4 person. Any other index
     * commits a transaction that only hides everything.
     */
    private void select(int i) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // All existing fragments are hidden first, so after commit only the chosen one is visible.
        hideFragment(fragmentTransaction);

        switch (i) {
            case 0:
                if (mGroupFragment == null) {
                    mGroupFragment = GroupFragment.newInstance();
                    fragmentTransaction.add(R.id.fl_main_fragment, mGroupFragment);
                } else {
                    fragmentTransaction.show(mGroupFragment);
                }

                break;

            case 1:
                if (mNewsFragment == null) {
                    mNewsFragment = NewsFragment.newInstance();
                    fragmentTransaction.add(R.id.fl_main_fragment, mNewsFragment);
                } else {
                    fragmentTransaction.show(mNewsFragment);
                }
                break;

            case 2:
                if (mDynamicFragment == null) {
                    mDynamicFragment = DynamicFragment.newInstance();
                    fragmentTransaction.add(R.id.fl_main_fragment, mDynamicFragment);
                } else {
                    fragmentTransaction.show(mDynamicFragment);
                }
                break;

            case 3:
                if (mFriendFragment == null) {
                    mFriendFragment = FriendFragment.newInstance();
                    fragmentTransaction.add(R.id.fl_main_fragment, mFriendFragment);
                } else {
                    fragmentTransaction.show(mFriendFragment);
                }
                break;

            case 4:
                if (mPersonFragment == null) {
                    mPersonFragment = PersonFragment.newInstance();
                    fragmentTransaction.add(R.id.fl_main_fragment, mPersonFragment);
                } else {
                    fragmentTransaction.show(mPersonFragment);
                }
                break;
        }

        // A single commit applies the hides together with the add or show.
        fragmentTransaction.commit();
    }

    /**
     * The null checks skip tabs never opened; no fragment is removed, so each keeps its state
     * across tab switches.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (mFriendFragment != null) {
            fragmentTransaction.hide(mFriendFragment);
        }

        if (mPersonFragment != null) {
            fragmentTransaction.hide(mPersonFragment);
        }

        if (mGroupFragment != null) {
            fragmentTransaction.hide(mGroupFragment);
        }

        if (mNewsFragment != null) {
            fragmentTransaction.hide(mNewsFragment);
        }

        if (mDynamicFragment != null) {
            fragmentTransaction.hide(mDynamicFragment);
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK://拦截back功能
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10000 ms with firstTime 0 shows the toast and stores 10000.
                // A press at 11500 ms is within 2000 ms and exits. A press at 12500 ms instead
                // shows the toast again and restarts the window.
                if (secondTime-firstTime > 2000){
                    ToastUtil.showShortToast("再按一次退出程序！");
                    firstTime = secondTime;
                }else {
                    // ActivityUtil.finishAll runs before System.exit ends the process.
                    ActivityUtil.finishAll();
                    System.exit(0);
                }
                // Returning true consumes the back key, so the default back handling never runs.
                return true;
            default://其他按键放行
                return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the index of the first checked child and passes it to select, so the order of
        // buttons in the layout must match the case numbers there; every child is cast to
        // RadioButton.
        for (int i = 0; i < group.getChildCount(); i++) {
            /*判断当前的是否被选中*/
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                select(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made from onCreate through initSQL.
        unregisterReceiver(mReceiver);
    }
}
