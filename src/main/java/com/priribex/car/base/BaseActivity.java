/*
 * Gives its subclasses three flows. For runtime permissions, the static request checks each
 * permission, parks the listener in a static field and asks from the top activity;
 * onRequestPermissionsResult then hands back the denied ones. For picture choice, showPopupIcon
 * records the target view and purpose and starts the camera or gallery; onActivityResult shows and
 * saves the returned image and, for an avatar change, uploads it and updates the stored user. For
 * registration, setData must run before the REQUEST_FACE result, which distinguishFace turns into
 * a sex guess stored on the App before the next step is enabled.
 */
package com.priribex.car.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.stub.PhotoAnalysis;
import com.priribex.car.ui.login.PhoneActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.ActivityUtil;
import com.priribex.car.utils.FileUtil;
import com.priribex.car.utils.ImageUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类activity：运行时权限、选取图片（拍照/相册）、注册时的拍照识别男女
 */
public class BaseActivity extends BaseFragmentActivity {

    /**
     * Permission results and activity results come back through separate callbacks, so sharing the
     * value 1 with REQUEST_CAMERA does not mix them.
     */
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /**
     * Subclasses can start the registration capture with this code; onActivityResult routes an OK
     * result for it to distinguishFace.
     */
    protected static final int REQUEST_FACE = 3;
    /**
     * The purpose value that makes savaBitmap upload the saved picture as the user's avatar.
     */
    private static final String CHANGE_USER_TILE = "change_user_tile";

    /**
     * Static because the request can be made from any activity and is answered by whichever one
     * was on top; only one request is tracked, so a later call replaces an earlier pending
     * listener.
     */
    private static PermissionListener sPermissionListener;

    //选取图片：显示图片的控件、用途、选取后的回调
    private ImageView mTarget;
    private String sType;
    /**
     * Told true once a camera or gallery image has been shown and saved.
     */
    private onIsPhoneListener mIsPhoneListener;

    //注册拍照识别
    private ImageView mPic, mResult1, mResult2;
    private Uri mPhotoUri;
    private TextView mSubmit;

    public interface onIsPhoneListener {
        /**
         * The return type is Void, so implementations can only return null.
         */
        Void onIsPhoneListener(Boolean isPhone);
    }

    public void setOnIsPhoneListener(onIsPhoneListener listener) {
        mIsPhoneListener = listener;
    }

    /**
     * 已全部授予时直接onGranted，否则在最上层的Activity申请，结果由onRequestPermissionsResult回调
     */
    public static void requestRuntimePermission(final String[] permissions, PermissionListener listener) {
        // Only permissions not yet held are collected, so the system dialog asks for those alone;
        // for example, CAMERA held and STORAGE missing gives [STORAGE].
        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(App.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        // Stored before asking so that onRequestPermissionsResult can find it.
        sPermissionListener = listener;
        final Activity top = ActivityUtil.getTopActivity();
        // Posting to the UI thread lets this method be called from any thread; it expects
        // ActivityUtil.getTopActivity to return an activity.
        top.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(top, denied.toArray(new String[0]), REQUEST_PERMISSION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is read and then cleared, so each result is delivered once; other request
        // codes, or no pending listener, are passed over.
        PermissionListener listener = sPermissionListener;
        if (requestCode != REQUEST_PERMISSION || listener == null) return;
        sPermissionListener = null;
        List<String> denied = new ArrayList<>();
        // Example: permissions [CAMERA, STORAGE] with results [granted, denied] gives
        // onDenied([STORAGE]).
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        // An empty result array, as from an interrupted request, goes to onDenied with an empty
        // list.
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }

    /**
     * Picks a picture for display only; with a null purpose nothing is uploaded.
     */
    public void showPopupIcon(Activity activity, ImageView target) {
        showPopupIcon(activity, target, null);
    }

    /**
     * 拍照或从相册选取图片，显示在target中；type为"change_user_tile"时上传为用户头像
     */
    public void showPopupIcon(final Activity activity, ImageView target, String type) {
        // Kept on this instance for onActivityResult; a second call before the first result
        // arrives replaces both.
        mTarget = target;
        sType = type;
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 the gallery. The camera intent names no
                        // output file, so it returns only a small thumbnail in the "data" extra.
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 保存控件中的图片；更换头像时上传
     */
    public void savaBitmap(ImageView iv) {
        // Expects the view to hold a BitmapDrawable, which setImageBitmap in onActivityResult
        // provides.
        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        String path = ImageUtil.savePhotoJPG(bitmap, FileUtil.getImgFileDir().getAbsolutePath());
        // Calling equals on the constant copes with the null purpose left by the two-argument
        // showPopupIcon; the file is saved either way, and only the upload depends on the purpose.
        if (CHANGE_USER_TILE.equals(sType) && path != null) {
            uploadIcon(new File(path));
        }
    }

    private void uploadIcon(File file) {
        final UserEntity userEntity = App.getApp().getUserEntity();
        // Sends the user's _id as us_id together with the image file. Success needs status true;
        // result.us_img then becomes the user's img, is written through UserDao and is announced
        // with the UPDATE_ICON broadcast.
        OkHttpUtils.post(NetConfig.PERSONAL_UPDATE).tag(this)
                .params("us_id", userEntity.get_id())
                .params("file", file, file.getName())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getBoolean("status")) {
                                userEntity.setImg(json.getJSONObject("result").getString("us_img"));
                                UserDao dao = new UserDao(BaseActivity.this);
                                dao.upDate(userEntity);
                                // The DAO is opened for this single update and closed right after.
                                dao.closeDB();
                                sendBroadcast(new Intent(ActionUtil.UPDATE_ICON));
                            } else {
                                ToastUtil.showShortToast("更改失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShortToast("更改失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                    }
                });
    }

    /**
     * 注册拍照：记录照片的位置和显示识别结果的控件，拍照返回后使用
     */
    protected void setData(ImageView pic, Uri photoUri, ImageView result1, ImageView result2, TextView submit) {
        // These fields must be set before a REQUEST_FACE result arrives, because distinguishFace
        // reads all of them. photoUri's getPath() must name the saved photo file, since decodeFile
        // reads that path.
        mPic = pic;
        mPhotoUri = photoUri;
        mResult1 = result1;
        mResult2 = result2;
        mSubmit = submit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the view, the file and the listener untouched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_FACE) {
            distinguishFace();
        } else if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) {
            try {
                // A camera result is the thumbnail bitmap in the extras. A gallery result is a
                // content URI decoded through the ContentResolver, whose openInputStream throws
                // FileNotFoundException when it cannot open the URI.
                Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data")
                        : BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                mTarget.setImageBitmap(bitmap);
                // Saving comes after display because savaBitmap reads the bitmap back out of the
                // view.
                savaBitmap(mTarget);
                if (mIsPhoneListener != null) mIsPhoneListener.onIsPhoneListener(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showShortToast("图片读取失败");
            }
        }
    }

    //识别照片中的男女，显示结果；识别后才能进入下一步
    private void distinguishFace() {
        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoUri.getPath());
        mPic.setImageBitmap(bitmap);
        PhotoAnalysis analysis = new PhotoAnalysis();
        analysis.transmitPhotoData(bitmap);
        // Any answer other than "男", including null, takes the girl icons and App sex 2; "男" gives
        // the boy icons and sex 1.
        boolean isBoy = "男".equals(analysis.getSex());
        mResult1.setImageResource(isBoy ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl);
        mResult2.setImageResource(isBoy ? R.drawable.sex_b : R.drawable.sex_g);
        App.getApp().setSex(isBoy ? 1 : 2);
        App.getApp().setIconPath(mPhotoUri.getPath());
        // The submit button gets its click action only here, so the next screen opens only after a
        // photo has been recognised.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.newInstance().jumpRight(BaseActivity.this, PhoneActivity.class);
            }
        });
    }

    /**
     * Throws PackageManager.NameNotFoundException if the package lookup fails; the broad throws
     * clause covers it.
     */
    public String getVersionName() throws Exception {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
}
