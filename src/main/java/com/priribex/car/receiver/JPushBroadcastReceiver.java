/*
 * Dispatches JPush custom messages by their title text to app actions. It prompts for a store
 * update when the pushed version differs from the installed one, shows report warnings, removes a
 * deleting friend from the local table, raises refresh flags on the App singleton, bumps the
 * stored friend-request counter and rebroadcasts it, and handles a login from another device.
 * Dialogs and the market intent are built on ActivityUtil's top activity, so an activity must be
 * in front when a message arrives. The other-device dialog either logs in again through request()
 * with the stored phone and password, or sends the user to LoginActivity.
 */
package com.priribex.car.receiver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class JPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fallback counter, used only when the InfoNum table is empty; it starts at 0, so that first
     * row is stored with a count of 1.
     */
    private int sAdd_friend = 0;
    public static String TAG = "pushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read only in the message branch; registration, notification-received and
        // notification-opened actions are accepted and do nothing.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Switches on the push title string; a message without a title throws
            // NullPointerException here, and titles not listed are ignored.
            switch (bundle.getString(JPushInterface.EXTRA_TITLE)) {
                case "异地登录":
                    L.e("JPushBroadcastReceiver 2 异地登录");
                    showRepetitionDialog(context);
                    break;
                case "版本更新":
                    L.e("JPushBroadcastReceiver 7 版本更新");
                    try {
                        // The version check is plain string inequality, so any pushed text that
                        // differs from the installed versionName opens the prompt (installed 1.2
                        // and pushed 1.3, for example); errors anywhere in this branch are caught
                        // and only printed.
                        String versionName = getVersionName();
                        final String versions = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                        if (!versionName.equals(versions)) {
                            // The pushed version is saved under the GenXin preferences, with
                            // isGenXin set true, before the dialog is shown.
                            final SharedPreferences sp = ActivityUtil.getTopActivity().getSharedPreferences("GenXin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("isGenXin", true);
                            editor.putString("content", versions);
                            editor.apply();
                            if (sp.getBoolean("isGenXin", false)) {
                                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(ActivityUtil.getTopActivity())
                                        .setMessage1(String.format("有新的版本%s", versions))
                                        .setMessage2("是否前去应用市场更新！")
                                        .showDialog();
                                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        jumpToMarket();
                                        dialog.dismiss();
                                    }
                                });
                                // Clears isGenXin after the dialog is set up and leaves the last
                                // pushed version in content.
                                editor.putBoolean("isGenXin", false);
                                editor.apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "举报警告":
                    L.e("JPushBroadcastReceiver 6 举报警告");
                    final String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    // The report text is stored under the JuBao preferences, with isJuBao set
                    // true, before it is displayed.
                    SharedPreferences sp = ActivityUtil.getTopActivity().getSharedPreferences("JuBao", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isJuBao", true);
                    editor.putString("content", content);
                    editor.apply();
                    if (sp.getBoolean("isJuBao", false)) {
                        // The message must hold a title and a body separated by a comma, as in
                        // "A,B", which gives two dialog lines. Text without a comma makes split[1]
                        // throw, and this branch has no catch.
                        String[] split = content.split(",");
                        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(ActivityUtil.getTopActivity())
                                .setMessage1(split[0])
                                .setMessage2(split[1])
                                .showDialog();
                        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                dialog.dismiss();
                            }
                        });
                        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                dialog.dismiss();
                            }
                        });
                        // Resets isJuBao once the dialog is wired up.
                        editor.putBoolean("isJuBao", false);
                        editor.apply();
                    }
                    break;
                case "被删除":
                    L.e("JPushBroadcastReceiver 5 被删除");
                    // The message body is the removed friend's numeric id; non-numeric text throws
                    // NumberFormatException out of onReceive.
                    final String id = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                    FriendDao friendDao = new FriendDao(context);
                    friendDao.delete(Integer.parseInt(id));
                    friendDao.closeDB();
                    // The refresh flag on App is raised only after the local delete and the DB
                    // close.
                    App.getApp().setRefresh(true);
                    break;
                case "添加新车型":
                    L.e("JPushBroadcastReceiver 8 添加新车型");
                    App.getApp().setRefreshCar(true);
                    break;
                case "好友添加":
                    L.e("JPushBroadcastReceiver 1 好友添加");
                    add_friend(context);
                    break;
                case "添加成功":
                    L.e("JPushBroadcastReceiver 3 添加成功 同意者");
                    // The accepting side only rebroadcasts REFRESH_FRIEND_LIST, while the
                    // requesting side (next case) only sets an App flag.
                    refresh_friend_add1(context);
                    break;
                case "好友添加成功":
                    L.e("JPushBroadcastReceiver 4 好友添加成功 请求添加者");
                    App.getApp().setRefreshFriend(true);
                    break;
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        }
    }

    /**
     * 刷新好友申请信息
     */
    private void refresh_friend_add1(Context context) {
        // Sends a broadcast that carries only the action; SelfAppReceiver handles this action by
        // reloading the friend-request list from the server.
        Intent i = new Intent();
        i.setAction(ActionUtil.REFRESH_FRIEND_LIST);
        context.sendBroadcast(i);
    }

    /**
     * 被好友添加
     */
    private void add_friend(Context context) {
        // Increments the pending friend-request count kept in the first InfoNum row and creates
        // that row if the table is empty; a stored count of 2, for example, becomes 3 and is
        // updated in place.
        InfoNumDao infoNumDao = new InfoNumDao(context);
        List<InfoNumEntity> infoNumEntities = infoNumDao.find();
        if (!infoNumEntities.isEmpty()) {
            InfoNumEntity infoNumEntity = infoNumEntities.get(0);
            int add_friend = infoNumEntity.getAdd_friend();
            infoNumEntity.setAdd_friend(++add_friend);
            infoNumDao.upDate(infoNumEntity);
        } else {
            InfoNumEntity mNumEntity = new InfoNumEntity();
            mNumEntity.setAdd_friend(++sAdd_friend);
            infoNumDao.add(mNumEntity);
        }
        // The DB is closed before the ADD_FRIEND broadcast, which SelfAppReceiver answers by
        // reading the same count back.
        infoNumDao.closeDB();

        Intent i = new Intent();
        i.setAction(ActionUtil.ADD_FRIEND);
        context.sendBroadcast(i);
    }

    /**
     * 弹出异地登陆对话框
     */
    public void showRepetitionDialog(final Context context) {
        // The dialog is attached to the top activity, so an activity must be showing when the
        // other-device message arrives.
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(ActivityUtil.getTopActivity())
                .setMessage1("您的账号已在其他设备登录")
                .setConfirm("重新登陆")
                .showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // With a network, login runs again in place and the current screen stays; without
                // one, the user is sent to LoginActivity and the App login flag is left unchanged.
                if (NetUtil.isNetAvailable(context))
                    request();//重新登陆
                else {
                    ToastUtil.noNetAvailable();
                    Intent mIntent = new Intent(ActivityUtil.getTopActivity(), LoginActivity.class);
                    // NEW_TASK is needed because context here is the receiver's context, not an
                    // Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                    ActivityUtil.getTopActivity().finish();
                }
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Declining marks the session logged out, then opens LoginActivity and finishes
                // the current top activity.
                App.getApp().setLogin(false);
                Intent mIntent = new Intent(ActivityUtil.getTopActivity(), LoginActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                ActivityUtil.getTopActivity().finish();
                dialog.dismiss();
            }
        });

    }


    /**
     * 已提交信息，重新登陆
     */
    public void request() {
        // Posts the login again with the phone and password stored in the local user table for the
        // current user id, plus the JPush registration id. If no local row exists for that id,
        // getPhone throws before any request is sent.
        final ProgressDialog dialog = ProgressDialog.show(ActivityUtil.getTopActivity(), null, "正在登陆...");
        String url = NetConfig.LOGIN_Z;
        final UserDao mDao = new UserDao(ActivityUtil.getTopActivity());
        UserEntity mUserEntity = mDao.findById(App.getApp().getUserEntity().get_id());
        PostRequest mRequest = OkHttpUtils.post(url)
                .params("us_phone", mUserEntity.getPhone())
                .params("us_pass", mUserEntity.getPass())
                .params("registrationId", App.getApp().getRegistrationID());
        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // 响应中含有密码，不记录响应内容
                L.e("JPushBroadcastReceiver 5 被挤掉后的重新登陆");
                try {
                    JSONObject mObject = new JSONObject(s);
                    int code = mObject.getInt("code");
                    // Any code other than REQUEST_OK only closes the progress dialog and shows no
                    // message.
                    if (code == NetConfig.REQUEST_OK) {
                        JSONObject jsonObject = mObject.getJSONObject("result");
                        // Every field except us_viptime is read with a strict getter, so a missing
                        // key throws JSONException and falls into the catch, which shows the
                        // network-error toast; us_viptime defaults to 0 when it is absent.
                        UserEntity mEntity = new UserEntity(
                                jsonObject.getInt("us_id"),//用户ID
                                jsonObject.getString("us_nickname"),//昵称
                                jsonObject.getString("us_pass"),//密码
                                jsonObject.getString("us_time"),
                                jsonObject.getString("us_img"),//头像
                                jsonObject.getString("us_sex"),//性别
                                jsonObject.getString("us_birthday"),//生日
                                jsonObject.getString("us_address"),//地址
                                jsonObject.getString("us_autograph"),//个签
                                jsonObject.getInt("us_exp"),// 经验
                                jsonObject.getString("us_establish"),//创建时间
                                jsonObject.optInt("us_viptime"),//VIP时间
                                jsonObject.getInt("us_translate"),
                                jsonObject.getInt("pr_id"),
                                jsonObject.getString("us_yes"),
                                jsonObject.getString("us_phone"),//电话
                                jsonObject.getString("us_marking"),
                                jsonObject.getString("us_chat"),
                                jsonObject.getString("us_name"),//真实名字
                                jsonObject.getDouble("us_money"),//钱
                                UserEntity.TRUE,
                                jsonObject.getString("us_infor"),//信息
                                "",
                                jsonObject.getString("us_qq"),
                                jsonObject.getString("us_wechat"),
                                jsonObject.getString("us_blog"));
                        // Inserts the returned user when no local row exists for that id and
                        // updates the row otherwise.
                        if (mDao.findById(jsonObject.getInt("us_id")) == null ||
                                "".equals(mDao.findById(jsonObject.getInt("us_id")))) {
                            mDao.add(mEntity);
                        } else {
                            mDao.upDate(mEntity);
                        }
                        mDao.userFind();
                        mDao.closeDB();
                        // The App singleton gets the new entity and the login flag only after the
                        // DB write, and setRYChat then runs with that entity in place.
                        App.getApp().setUserEntity(mEntity);
                        App.getApp().setLogin(true);
                        App.getApp().setRYChat();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.noNAR();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Transport failures show the same toast as parse failures and close the progress
                // dialog.
                ToastUtil.noNAR();
                dialog.dismiss();
            }
        });
    }

    /**
     * 跳转市场应用
     */
    private void jumpToMarket() {
        // Builds a market: view intent for the app's package id and starts it from the top
        // activity in a new task.
        Uri uri = Uri.parse("market://details?id=" + "com.priribex.car");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtil.getTopActivity().startActivity(intent);
    }

    /**
     * 获取版本名
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = ActivityUtil.getTopActivity().getPackageManager();
        // Reads the versionName of the top activity's own package; flag 0 asks for no extra info,
        // and a missing package throws NameNotFoundException to the caller.
        PackageInfo packInfo = packageManager.getPackageInfo(ActivityUtil.getTopActivity().getPackageName(), 0);
        return packInfo.versionName;
    }
}
