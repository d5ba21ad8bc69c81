/*
 * Reacts to two broadcast actions. On device shutdown it posts a leave-lobby request for the
 * current user id and channel id. On the app's own exit action it finishes every activity
 * ActivityUtil tracks and then kills the process.
 */
package com.priribex.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.ActivityUtil;

import okhttp3.Call;
import okhttp3.Response;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action makes this string switch throw NullPointerException;
        // actions not listed here are ignored.
        switch (intent.getAction()) {
            case Intent.ACTION_SHUTDOWN://监听在线关机
                exitLobby();//退出大厅
                break;
            case ActionUtil.EXIT://退出应用
                exit();
                break;
        }
    }

    private void exit() {
        try {
            // The kill is in finally, so the process ends even if finishing the activities throws.
            ActivityUtil.finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //退出后杀进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 退出大厅
     */
    private void exitLobby() {
        final String url = NetConfig.EXIT_LOBBY;
        PostRequest mRequest = OkHttpUtils.post(url)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .params("ch_id", App.getApp().getCh_Id());
        mRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request retries at once by calling exitLobby again, with no delay and
                // no retry limit; the body of a successful reply is ignored.
                exitLobby();
            }
        });

    }
}
