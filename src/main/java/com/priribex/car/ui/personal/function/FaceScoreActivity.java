/*
 * Scores a face photo. Tapping the image asks for storage and camera permissions, then opens the
 * base activity's photo popup. When the base reports a photo through onIsPhoneListener, the bitmap
 * is passed to PhotoAnalysis. The bitmap and the score are stored in static CommonEntity fields
 * before the result screen opens.
 */
package com.priribex.car.ui.personal.function;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.stub.PhotoAnalysis;
import com.priribex.car.ui.personal.function.function2.FaceScoreResultActivity;
import com.priribex.car.utils.CommonUtil;
import com.priribex.car.utils.JumpUtil;

import java.util.List;

/**
 * 颜值打分：拍照或选取照片，打分后进入结果页
 */
public class FaceScoreActivity extends BaseActivity implements View.OnClickListener, BaseActivity.onIsPhoneListener {

    private ImageView mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_score);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText("颜值打分");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        mPhoto = findViewById(R.id.iv_faceScore_photo);
        mPhoto.setOnClickListener(this);
        // This registers this activity so that the base activity's photo callback reaches
        // onIsPhoneListener.
        setOnIsPhoneListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the photo have this listener, so anything other than the photo
        // closes the screen.
        if (v.getId() != R.id.iv_faceScore_photo) {
            JumpUtil.newInstance().finishRightTrans(this);
            return;
        }
        // Both permissions must be granted before the popup opens; on denial a dialog names the
        // camera.
        requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new PermissionListener() {
                    @Override
                    public void onGranted() {
                        showPopupIcon(FaceScoreActivity.this, mPhoto);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        CommonUtil.showDeniedPermissionDialog(FaceScoreActivity.this, "照相机");
                    }
                });
    }

    @Override
    public Void onIsPhoneListener(Boolean isPhone) {
        if (isPhone) {
            // The cast needs the ImageView to hold a BitmapDrawable, which is the photo placed
            // there when isPhone is true.
            Bitmap bitmap = ((BitmapDrawable) mPhoto.getDrawable()).getBitmap();
            PhotoAnalysis analysis = new PhotoAnalysis();
            // The photo is passed in before getScore is read.
            analysis.transmitPhotoData(bitmap);
            CommonEntity.faceScorePhoto = bitmap;
            // The score is kept as text via String.valueOf.
            CommonEntity.faceScoreFen = String.valueOf(analysis.getScore());
            JumpUtil.newInstance().jumpRight(this, FaceScoreResultActivity.class);
        }
        // The return type is Void, so the only value it can return is null.
        return null;
    }
}
