/*
 * Splash screen that shows a start image, waits one second on a worker thread, then routes the
 * user. It warns when the network is unavailable and makes sure storage-write permission is
 * granted. intoApplication then sends a logged-out user to LoginActivity, a logged-in user without
 * network to MainActivity, and a logged-in user with network to a lobby query. That query either
 * opens the user's group chat through RongIM or falls back to MainActivity.
 */
package com.priribex.car.ui;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.receiver.SelfAppReceiver;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.CommonUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that the delay and routing in run execute on the thread started in
 * onCreate, not on the UI thread.
 */
public class StartActivity extends BaseActivity implements Runnable {


    private ImageView mIcon;
    private SelfAppReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        /*初始化控件，找到控件ID*/
        initView();
        /*初始化数据*/
        initData();
        /*调用子线程*/
        new Thread(this).start();
    }

    private void initData() {
        // Picasso loads the remote start image into mIcon and shows the bundled start_img drawable
        // if loading fails.
        Picasso.with(this)
                .load(NetConfig.START_IMG2)
                .error(R.drawable.start_img)
                .into(mIcon);
    }

    private void initView() {
        mIcon = (ImageView) findViewById(R.id.iv_start_icon);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so each registration is matched and
        // the EXIT action is received only while the screen is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionUtil.EXIT);

        mReceiver = new SelfAppReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity, which includes the lobby query sent by
        // isJoinLobby.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void run() {
        /*延迟*/
        try {
            /*程序休眠1秒，等页面加载后，跳转应用*/
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupted sleep is only logged, and routing continues without the full delay.
            e.printStackTrace();
        }

        /*判断网络是否可达*/
        if (!NetUtil.isNetAvailable(this)) {
            // The toast is posted to the UI thread because run executes on the worker thread;
            // routing still continues after the warning.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.noNetAvailable();
                }
            });
        }

        /*判断是否被动态授予访问内存权限*/
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When permission must be requested, routing waits for the result: granting calls
            // intoApplication, while denying shows the storage-space dialog instead.
            BaseActivity.requestRuntimePermission(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void onGranted() {
                            intoApplication();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            CommonUtil.showDeniedPermissionDialog(
                                    StartActivity.this,
                                    "存储空间",
                                    true);
                        }

                    });
        } else {
            /*设置权限*/
            App.getApp().setIsTestPermission(true);
            // setIsTestPermission(true) is set only on this already-granted branch.
            intoApplication();
        }
    }

    private void intoApplication() {
        // Logged in with network checks the lobby, and logged in without network opens
        // MainActivity and finishes. Logged out opens LoginActivity without calling finish.
        if (App.getApp().isLogin()) {
            if(NetUtil.isNetAvailable(this)){
                isJoinLobby();
            }else {
                JumpUtil.newInstance().jumpRight(this, MainActivity.class);
                finish();
            }
        } else {
            JumpUtil.newInstance().jumpRight(this, LoginActivity.class);
        }
    }

    /**
     * The request is tagged with this activity so that onDestroy can cancel it.
     */
    private void isJoinLobby() {

        OkHttpUtils.post(NetConfig.QUERY_LOBBY)
                .tag(this)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A false status means there is no lobby to rejoin, so the user goes
                            // to MainActivity.
                            if(!jsonObject.getBoolean("status")){
                                JumpUtil.newInstance().jumpRight(StartActivity.this, MainActivity.class);
                                finish();
                            }else {
                                // With status true, the group chat opens with ch_id as its id and
                                // the name wrapped in 【】, so a ch_name of A gives 【A】; this branch
                                // does not finish the activity.
                                RongIM.getInstance().startGroupChat(
                                        StartActivity.this,
                                        String.valueOf(jsonObject.getInt("ch_id")),
                                        String.format("【%s】",jsonObject.getString("ch_name"))
                                );

                                UserDao userDao = new UserDao(StartActivity.this);
                                UserEntity userEntity = userDao.userLogin();
                                // The stored user's chat_type is set to "2" and written back
                                // before the transition animation is applied.
                                userEntity.setChat_type("2");
                                userDao.upDate(userEntity);
                                userDao.closeDB();

                                overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON or lacks a needed key is only logged,
                            // and no navigation happens.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Request errors fall back to MainActivity, the same as a false status.
                        super.onError(call, response, e);
                        JumpUtil.newInstance().jumpRight(StartActivity.this, MainActivity.class);
                        finish();
                    }
                });
    }
}
