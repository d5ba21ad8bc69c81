/*
 * Starts and finishes activities with paired slide animations. Every jumpRight overload ends in
 * start or startActivityForResult with the right-in animation, and the finish methods pick the
 * animation by direction. Instances hold no state, so newInstance returns a fresh object each
 * call.
 */
package com.priribex.car.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priribex.car.R;

/**
 * 页面跳转：jumpRight从右侧滑入（前进），jumpLeft从左侧滑入（返回方向）
 */
public class JumpUtil {

    public static JumpUtil newInstance() {
        return new JumpUtil();
    }

    public void jumpRight(Context context, Class<?> cls) {
        jumpRight(context, cls, new Bundle());
    }

    //附带 extra "string"
    public void jumpRight(Context context, Class<?> cls, String string) {
        Bundle bundle = new Bundle();
        bundle.putString("string", string);
        jumpRight(context, cls, bundle);
    }

    //附带 extra "boolean"
    public void jumpRight(Context context, Class<?> cls, boolean b) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("boolean", b);
        jumpRight(context, cls, bundle);
    }

    public void jumpRight(Context context, Class<?> cls, Bundle bundle) {
        // The Bundle's extras are copied into the Intent, so an empty Bundle adds nothing.
        start(context, new Intent(context, cls).putExtras(bundle), R.anim.in_from_right, R.anim.out_to_left);
    }

    //带返回结果，附带 extra "string"
    public void jumpRight(Activity activity, Class<?> cls, int requestCode, String string) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra("string", string), requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void jumpLeft(Context context, Class<?> cls) {
        start(context, new Intent(context, cls), R.anim.in_from_left, R.anim.out_to_right);
    }

    //关闭页面，向右滑出
    public void finishRightTrans(Activity activity) {
        activity.finish();
        // overridePendingTransition must follow finish or startActivity directly to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    //关闭页面，向左滑出
    public void finishLeftTrans(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void start(Context context, Intent intent, int enterAnim, int exitAnim) {
        // Only an Activity can override the transition. Any other Context needs NEW_TASK to start
        // an activity and gets the default animation.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
