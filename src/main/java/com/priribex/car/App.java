/*
 * Holds app-wide session state and starts third-party SDKs when the process starts. onCreate
 * stores the instance for getApp(), then runs these steps in order: it loads the logged-in user,
 * sets HTTP timeouts, starts JPush, connects to RongIM and initializes ShareSDK. Other code reads
 * and flips the flags and user fields through the getters and setters. None of these fields is
 * persisted here, so they return to their initial values in each new process.
 */
package com.priribex.car;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lzy.okhttputils.OkHttpUtils;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class App extends Application {

    /**退出应用*/
    private int EXIT = 0;
    /**判断是否登录*/
    private boolean isLogin = false;
    /**判断是否更新车辆*/
    private boolean isRefreshCar = false;
    /**判断是否通过测试*/
    private boolean isTestPermission = true;
    /**判断是否更新好友*/
    private boolean isRefreshFriend = false;

    public boolean isRefreshCar() {
        return isRefreshCar;
    }

    public void setRefreshCar(boolean refreshCar) {
        isRefreshCar = refreshCar;
    }

    public boolean isRefreshFriend() {
        return isRefreshFriend;
    }

    public void setRefreshFriend(boolean refreshFriend) {
        isRefreshFriend = refreshFriend;
    }

    public int getEXIT() {
        return EXIT;
    }

    public void setEXIT(int EXIT) {
        this.EXIT = EXIT;
    }

    /**
     * Set in onCreate; getApp() returns null until that has run.
     */
    private static App mApp;

    public static App getApp() {
        return mApp;
    }

    private String mRegistrationID;

    /**
     * Queries JPush on every call and overwrites the cached field with the latest answer.
     */
    public String getRegistrationID() {
        mRegistrationID = JPushInterface.getRegistrationID(this);
        return mRegistrationID;
    }

    /**判断是否刷新*/
    private boolean isRefresh = false;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    private int mSex;
    public void setSex(int sex){
        mSex = sex;
    }
    public int getSex(){
        return mSex;
    }


    public void setIsTestPermission(boolean isTestPermission){
        this.isTestPermission = isTestPermission;
    }

    public boolean getIsTestPermission(){
        return isTestPermission;
    }

    private int ch_Id;
    public int getCh_Id() {
        return ch_Id;
    }
    public void setCh_Id(int ch_Id) {
        this.ch_Id = ch_Id;
    }

    private String iconPath;
    public String getIconPath() {
        return iconPath;
    }
    public void setIconPath(String iconPath) {this.iconPath = iconPath;}


    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    private UserEntity mUserEntity;

    public UserEntity getUserEntity() {
        return mUserEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        mUserEntity = userEntity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before initLogin, which writes its results through getApp().
        mApp = this;

        //初始化登陆状态
        initLogin();
        //初始化okHttp
        initOkHttp();
        //初始化极光推送
        initJPush();
        //初始化融云
        initRY();
        //第三方共享
        initShareSDK();
    }
    private void initShareSDK(){
        ShareSDK.initSDK(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 初始化融云
     */
    private void initRY() {
        //融云初始化
        RongIM.init(this);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        //连接融云
        setRYChat();
    }

    /**
     * 设置融云聊天
     */
    public void setRYChat(){
        // Reads the stored logged-in user. With no user, no connection is attempted, but the
        // database is still closed.
        UserDao userDao = new UserDao(this);
        UserEntity userEntity = userDao.userLogin();
        if (userEntity != null) {
            String token = userEntity.getChat();
            // Connects using the user's chat token. All three callbacks are empty, so success, a
            // rejected token and errors all leave the app state unchanged.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        userDao.closeDB();
    }

    /**
     * 初始化登陆状态
     */
    public void initLogin() {
        // Only ever switches to logged in; with no stored user, isLogin stays false and no
        // UserEntity is set.
        UserDao userDao = new UserDao(this);
        if (userDao != null) {
            UserEntity userEntity = userDao.userLogin();
            if (userEntity != null) {
                getApp().setUserEntity(userEntity);
                getApp().setLogin(true);
            }
        }
        userDao.closeDB();
    }

    /**
     * 初始化okhttp
     */
    private void initOkHttp(){
        OkHttpUtils.init(this);
        // Connect, read and write timeouts all use the same value, 6000.
        OkHttpUtils
                .getInstance()
                .setConnectTimeout(6000)
                .setReadTimeOut(6000)
                .setWriteTimeOut(6000);
    }

    /**
     * 初始化极光推送
     */
    private void initJPush(){
        // Debug mode is switched on before init regardless of BuildConfig.DEBUG.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
