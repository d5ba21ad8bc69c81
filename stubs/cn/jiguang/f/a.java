// Stand-in for the JPush core SDK: its checks of what the app may do: p, network access; q, reading the network state.
package cn.jiguang.f;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class a {

    public static boolean p(Context context) {
        return granted(context, Manifest.permission.INTERNET);
    }

    public static boolean q(Context context) {
        return granted(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
