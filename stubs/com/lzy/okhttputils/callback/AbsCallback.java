// Stand-in for the okhttputils SDK: the callback of a request, called on the main thread.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Runs off the main thread on a 2xx response. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no answer came; a non-2xx answer comes here too. */
    public void onError(Call call, Response response, Exception e) {
        if (e != null) e.printStackTrace();
    }
}
