// Stand-in for the okhttputils SDK: a form POST (multipart once a file is added), run by okhttp3
// off the main thread, its answer handed to the callback on the main thread.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Gathers form values per key and file parts; execute sends a url-encoded form, or multipart once
 * a file is added, on the shared client (own connect timeout if above zero), parsing off the main
 * thread and answering on it, with no callback once the call is cancelled.
 */
public class PostRequest {

    private final String mUrl;
    private Object mTag;
    private long mConnTimeOut;
    private final Map<String, List<String>> mParams = new LinkedHashMap<>();
    private final List<MultipartBody.Part> mFiles = new ArrayList<>();

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostRequest connTimeOut(long ms) {
        mConnTimeOut = ms;
        return this;
    }

    /** isReplace (default true) replaces an earlier value of the key; false adds one more. */
    public PostRequest params(String key, String value, boolean... isReplace) {
        if (value == null) return this;
        if (isReplace.length == 0 || isReplace[0] || !mParams.containsKey(key)) {
            mParams.put(key, new ArrayList<String>());
        }
        mParams.get(key).add(value);
        return this;
    }

    public PostRequest params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest params(String key, File file, String fileName) {
        if (file != null) {
            mFiles.add(MultipartBody.Part.createFormData(key, fileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        }
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files) {
        for (File file : files) {
            params(key, file, file == null ? null : file.getName());
        }
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : mParams.entrySet()) {
                for (String value : entry.getValue()) form.add(entry.getKey(), value);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : mParams.entrySet()) {
                for (String value : entry.getValue()) multipart.addFormDataPart(entry.getKey(), value);
            }
            for (MultipartBody.Part part : mFiles) multipart.addPart(part);
            body = multipart.build();
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (mConnTimeOut > 0) {
            client = client.newBuilder().connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS).build();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(mUrl).tag(mTag).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                T data = null;
                Exception error = null;
                try {
                    // Non-2xx answers become an IOException for onError, and the response is
                    // closed before the main thread runs, so the Response given to onSuccess can
                    // no longer have its body read.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    data = callback.parseNetworkResponse(response);
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
                final T result = data;
                final Exception exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) return;
                        if (exception == null) callback.onSuccess(result, call, response);
                        else callback.onError(call, response, exception);
                    }
                });
            }
        });
    }
}
