// Stand-in for the Umeng analytics SDK: counts page resumes and pauses in memory, logging them in
// debug mode; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static boolean sDebug;
    private static int sResumes;
    private static int sPauses;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void onResume(Context context) {
        sResumes++;
        if (sDebug) Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName() + " #" + sResumes);
    }

    public static synchronized void onPause(Context context) {
        sPauses++;
        if (sDebug) Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName() + " #" + sPauses);
    }
}
