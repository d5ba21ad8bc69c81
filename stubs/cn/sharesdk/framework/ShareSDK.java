// Stand-in for the ShareSDK framework: its start-up, which keeps the app's context; sharing
// itself goes through the system share chooser (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }
}
