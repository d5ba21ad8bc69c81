// Stand-in for the okhttputils SDK: the shared OkHttpClient with its timeouts, POST requests
// and cancelling by tag, handed on to okhttp3.
package com.lzy.okhttputils;

import android.app.Application;

import com.lzy.okhttputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the OkHttpClient every PostRequest uses; timeout setters swap in a rebuilt copy, and
 * cancelTag cancels queued and running calls tagged equal to the argument.
 */
public class OkHttpUtils {

    private static OkHttpUtils sInstance;
    private static Application sContext;
    private OkHttpClient mClient = new OkHttpClient();

    public static void init(Application app) {
        sContext = app;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public OkHttpUtils setConnectTimeout(long ms) {
        mClient = mClient.newBuilder().connectTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setReadTimeOut(long ms) {
        mClient = mClient.newBuilder().readTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public OkHttpUtils setWriteTimeOut(long ms) {
        mClient = mClient.newBuilder().writeTimeout(ms, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
