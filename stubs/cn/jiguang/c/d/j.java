// Stand-in for the JPush core SDK: the dispatcher's task on the core's worker thread: mode 1 handles the action
// here (i.access$5800), mode 0 hands it to PushService (i.access$6700).
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class j implements Runnable {

    private final i mDispatcher;
    private final Context mContext;
    private final String mAction;
    private final Bundle mBundle;
    private final int mMode;

    j(i dispatcher, Context context, String action, Bundle bundle, int mode) {
        mDispatcher = dispatcher;
        mContext = context;
        mAction = action;
        mBundle = bundle;
        mMode = mode;
    }

    @Override
    public void run() {
        if (mMode == 1) i.access$5800(mDispatcher, mAction, mBundle);
        else i.access$6700(mDispatcher, mContext, mAction, mBundle);
    }
}
