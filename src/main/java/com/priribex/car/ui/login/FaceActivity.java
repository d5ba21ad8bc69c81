/*
 * Registration step that asks for the camera permission and then starts the system camera, which
 * writes the photo to image.jpg at the root of external storage. Before the camera starts, setData
 * from BaseActivity gets the picture view, the target Uri, both result views and the submit text.
 * The camera runs under request code REQUEST_FACE. The submit button here only shows a toast that
 * the gender check is not finished.
 */
package com.priribex.car.ui.login;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.utils.CommonUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import java.io.File;
import java.util.List;


public class FaceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSubmit;
    private ImageView mResult1;
    private ImageView mResult2;
    private ImageView mBack;
    private ImageView mPhotograph;
    /**
     * File Uri that the camera writes into; set in openCamera before the camera starts.
     */
    private Uri sUri;
    private ImageView mPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reg_face);
        initView();
        setListener();
    }

    private void setListener() {
        mSubmit.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mPhotograph.setOnClickListener(this);
    }

    private void initView() {
        mSubmit = (TextView) findViewById(R.id.tv_face_submit);
        mResult1 = (ImageView) findViewById(R.id.tv_face_result1);
        mResult2 = (ImageView) findViewById(R.id.tv_face_result2);
        mBack = (ImageView) findViewById(R.id.iv_face_left);
        mPhotograph = (ImageView) findViewById(R.id.iv_face_bt);
        mPic = (ImageView) findViewById(R.id.iv_face_pic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face_left:
                JumpUtil.newInstance().finishLeftTrans(this);
                break;
            case R.id.iv_face_bt:
                getPermission();
                break;
            case R.id.tv_face_submit:
                // Submit never moves on from this screen; it only shows this message.
                ToastUtil.showShortToast("未完成男女识别,不能进行下一步操作");
                break;
        }
    }

    /**
     * The camera opens only in onGranted; a denial shows the permission dialog for the camera
     * instead.
     */
    private void getPermission() {
        requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                CommonUtil.showDeniedPermissionDialog(FaceActivity.this, "照相机");
            }
        });
    }

    public void openCamera() {
        // Without mounted external storage there is nowhere to write image.jpg, so a toast is
        // shown and the camera is not started.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The same fixed file name is used on every shot, so each photo overwrites the last
            // one.
            sUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, sUri);
            // setData receives the Uri before startActivityForResult, so BaseActivity already
            // holds the target file when the camera returns.
            setData(mPic, sUri, mResult1, mResult2, mSubmit);
            startActivityForResult(openCameraIntent, REQUEST_FACE);
        } else {
            ToastUtil.showShortToast("内存卡不存在");
        }
    }
}
