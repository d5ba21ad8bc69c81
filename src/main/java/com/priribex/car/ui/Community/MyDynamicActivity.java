/*
 * Composes and publishes a post whose kind comes from the "type" extra: "0" and "1" send text plus
 * images, "3" sends a title plus text. Each of three ImageView slots saves its chosen picture as a
 * PNG in sdcard/phone, named with the slot's view id. Publishing rebuilds fileList from that
 * directory and uploads it as multipart "file" parts. The directory is emptied in onCreate, so
 * only pictures picked on this screen are sent. On a true server status, setBack records the post
 * kind in SharedPreferences and the activity finishes. savaBitmap and onIsPhoneListener are
 * overrides called from outside this class; the latter is registered in setListener.
 */
package com.priribex.car.ui.Community;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.KeyBoardUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDynamicActivity extends BaseActivity implements View.OnClickListener, BaseActivity.onIsPhoneListener {

    private ImageView mBack;
    private TextView mPublish;
    private EditText mText;
    private TextView mPrompt;
    private TextView mDescribe;
    /**
     * Post kind from the "type" extra. Publishing acts only on "0", "1" and "3"; any other value
     * makes the publish tap do nothing.
     */
    private String sFragmentID;
    private ImageView mPhone;
    private ImageView mPhone1;
    private ImageView mPhone2;
    private EditText mTitle;
    /**
     * Prefill for the title field, taken from the "content" extra.
     */
    private String sTitle;
    /**
     * Logged-in user id, read once in onCreate and sent as us_id with every post.
     */
    private int mUserId;
    /**
     * Files uploaded with a post; getImage refills it on each publish tap.
     */
    private List<File> fileList = new ArrayList<>();
    private LinearLayout mImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with "type", because initView calls equals on sFragmentID.
        sFragmentID = bundle.getString("type");
        sTitle = bundle.getString("content");
        mUserId = App.getApp().getUserEntity().get_id();
        // Clears images left from an earlier visit before any slot is filled, so fileList can only
        // pick up this session's pictures.
        deleteImage();
        initView();
        setListener();
        setLongClickListener();
    }

    private void setLongClickListener() {

        // A long press on a slot asks for confirmation, then removes that slot's saved file and
        // restores the placeholder. The listeners on mPhone1 and mPhone2 below do the same for
        // their own slots.
        mPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(MyDynamicActivity.this).setMessage1("确定要删除此图片吗").showDialog();
                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mPhone.setImageBitmap(null);
                        // The saved PNG is found by the view id prefix, so removing it here keeps
                        // the image out of the next upload.
                        deleteImage(mPhone);
                        dialog.dismiss();
                        // Restores the placeholder that onIsPhoneListener compares against to
                        // decide whether a slot holds a picture.
                        mPhone.setImageResource(R.drawable.zhaopian);
                    }
                });
                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });

                // Returning true consumes the long press, so the slot's click handler does not
                // also open the picker.
                return true;
            }
        });
        mPhone1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(MyDynamicActivity.this).setMessage1("确定要删除此图片吗").showDialog();
                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mPhone1.setImageBitmap(null);
                        deleteImage(mPhone1);
                        dialog.dismiss();
                        mPhone1.setImageResource(R.drawable.zhaopian);
                    }
                });
                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });
        mPhone2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(MyDynamicActivity.this).setMessage1("确定要删除此图片吗").showDialog();
                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mPhone2.setImageBitmap(null);
                        deleteImage(mPhone2);
                        dialog.dismiss();
                        mPhone2.setImageResource(R.drawable.zhaopian);
                    }
                });

                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });

    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mPhone1.setOnClickListener(this);
        mPhone2.setOnClickListener(this);
        // Registers this activity for the isPhone callback handled in onIsPhoneListener.
        setOnIsPhoneListener(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.Dynamic_back);
        mPublish = (TextView) findViewById(R.id.Dynamic_publish);
        mText = (EditText) findViewById(R.id.Dynamic_Text);
        mPhone = (ImageView) findViewById(R.id.Dynamic_phone);
        mPhone1 = (ImageView) findViewById(R.id.Dynamic_phone1);
        mPhone2 = (ImageView) findViewById(R.id.Dynamic_phone2);
        mImageLayout = (LinearLayout) findViewById(R.id.Dynamic_ll);
        mPrompt = (TextView) findViewById(R.id.Dynamic_prompt);
        mDescribe = (TextView) findViewById(R.id.Dynamic_Describe);
        mTitle = (EditText) findViewById(R.id.Dynamic_title);

        if (mTitle != null) {
            mTitle.setText(sTitle);
        }

        // Question posts ("3") carry no images, so the image row and prompt are hidden, and the
        // description and title field are shown instead.
        if (sFragmentID.equals("3")) {
            mImageLayout.setVisibility(View.GONE);
            mPrompt.setVisibility(View.GONE);
            mDescribe.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Dynamic_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.Dynamic_publish:
                 // Refreshes fileList from disk before the branches below check and upload it.
                 getImage();
                switch (sFragmentID) {
                    case "0":
                        try {
                            // Empty or blank text trims to "" and encodes to "", so a length of 0
                            // after encoding still means no text.
                            String content = URLEncoder.encode(mText.getText().toString().trim(), "UTF-8");
                            // A post needs text or at least one image; break leaves the inner
                            // switch without sending anything.
                            if (content.length() == 0&&fileList.size() == 0) {
                                mText.requestFocus();
                                ToastUtil.showShortToast("请添加文字或者添加图片");
                                break;
                            }
                            // Sends only when the network check passes; otherwise a toast is shown
                            // and nothing is sent.
                            if (NetUtil.isNetAvailable(this)){
                                comment(content);
                            }else {
                                ToastUtil.noNetAvailable();
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "1":
                        try {
                            String content = URLEncoder.encode(mText.getText().toString().trim(), "UTF-8");
                            if (content.length() == 0&&fileList.size() == 0) {
                                ToastUtil.showShortToast("请添加文字或者添加图片");
                                mText.requestFocus();
                                break;
                            }
                            if (NetUtil.isNetAvailable(this)){
                                belle(content);
                            }else {
                                ToastUtil.noNetAvailable();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "3":
                        try {
                            // Only the title is required; content may be empty.
                            String title = URLEncoder.encode(mTitle.getText().toString().trim(), "UTF-8");
                            String content = URLEncoder.encode(mText.getText().toString().trim(), "UTF-8");
                            if (title.length() == 0) {
                                ToastUtil.showShortToast("标题不能为！");
                                mTitle.requestFocus();
                                break;
                            }
                            if (NetUtil.isNetAvailable(this)){
                                questions(title, content);
                            }else {
                                ToastUtil.noNetAvailable();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case R.id.Dynamic_phone:
                // Hides the keyboard before the picker popup opens for this slot.
                KeyBoardUtil.closeKeyBord(mText, this);
                showPopupIcon(this, mPhone);

                break;
            case R.id.Dynamic_phone1:
                KeyBoardUtil.closeKeyBord(mText, this);
                showPopupIcon(this, mPhone1);
                break;
            case R.id.Dynamic_phone2:
                KeyBoardUtil.closeKeyBord(mText, this);
                showPopupIcon(this, mPhone2);
                break;

        }
    }

    /**
     * Posts a question with us_id, pb_title and pb_content and no files. On status true it records
     * type "4", finishes and shows the server's msg. On status false nothing happens and the
     * screen stays open.
     */
    private void questions(String title, String content) {
        OkHttpUtils.post(NetConfig.PROBLEM)
                .params("us_id", mUserId)
                .params("pb_title", title)
                .params("pb_content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getBoolean("status")) {
                                setBack("4");
                                JumpUtil.newInstance().finishRightTrans(MyDynamicActivity.this);
                                ToastUtil.showShortToast(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Called on a network or HTTP failure; the user gets the ToastUtil.noNAR
                        // toast and the draft stays on screen.
                        ToastUtil.noNAR();
                    }
                });

    }

    /**
     * Posts a beauty entry with the text, a fixed be_img text value and every file in fileList
     * under "file". On status true it records type "2" and finishes.
     */
    private void belle(String content) {
        OkHttpUtils.post(NetConfig.BEAUTY)
                .params("us_id", mUserId)
                .params("be_content", content)
                .params("be_img", "图片")
                .addFileParams("file", fileList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getBoolean("status")) {
                                ToastUtil.showShortToast(json.getString("msg"));
                                setBack("2");
                                JumpUtil.newInstance().finishRightTrans(MyDynamicActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Posts a comment entry with the text, a fixed ne_img value and the files. On status true it
     * records type "1" and finishes. The kinds map "0"→"1", "1"→"2" and "3"→"4".
     */
    private void comment(String content) {
        OkHttpUtils.post(NetConfig.PUBLISHED_DYNAMIC)
                .params("us_id", mUserId)
                .params("ne_content", content)
                .params("ne_img", "图片")
                .addFileParams("file", fileList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.getBoolean("status")) {
                                ToastUtil.showShortToast(json.getString("msg"));
                                setBack("1");
                                JumpUtil.newInstance().finishRightTrans(MyDynamicActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Writes exit=true and the post type to the "isDynamicDetails" preferences. apply saves in the
     * background without blocking the UI thread.
     */
    private void setBack(String type) {
        SharedPreferences preferences = getSharedPreferences("isDynamicDetails", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("exit", true);
        editor.putString("type", type);
        editor.apply();
    }
    public  void getImage() {
        // Clears first so the list mirrors the directory exactly, with no duplicates across
        // repeated publish taps.
        fileList.clear();
        File file = new File("sdcard/phone");
        File[] files = file.listFiles();
        if (file.isDirectory()) {
            for (int i = 0; i < files.length; i++) {
                fileList.add(files[i]);
            }
        }
    }

    /**
     * Deletes every file in sdcard/phone, whichever slot saved it.
     */
    public void deleteImage() {
        File file = new File("sdcard/phone");
        File[] files = file.listFiles();
        if (file.isDirectory()) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    //删除控件对应的已保存图片
    public void deleteImage(ImageView iv) {
        // A file belongs to a slot when its name starts with the slot's view id; with id 123,
        // "123456.png" matches. files != null covers a directory that does not exist.
        File[] files = new File("sdcard/phone").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(String.valueOf(iv.getId()))) {
                files[i].delete();
            }
        }
    }

    @Override
    public void savaBitmap(ImageView iv) {
        // Drops the slot's previous file first, so picking again replaces the file instead of
        // adding a second upload.
        deleteImage(iv);
        // The drawing cache holds what the ImageView currently renders, so the saved PNG is the
        // displayed bitmap, not the source picture.
        iv.buildDrawingCache();
        Bitmap bitmap = iv.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] photoBytes = baos.toByteArray();
        File dir = new File("sdcard/phone");
        // mkdirs creates any missing parent folders and does nothing when the directory already
        // exists.
        if (!dir.isFile()) {
            dir.mkdirs();
        }
        // The name is the view id followed by the current milliseconds; id 123 at time 456 gives
        // "123456.png", which deleteImage(ImageView) later matches by prefix.
        File file = new File(dir, String.valueOf(iv.getId()) + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(photoBytes, 0, photoBytes.length);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Void onIsPhoneListener(Boolean isPhone) {
        // Slots appear one at a time. When isPhone is true, the second slot is shown, and the
        // third is shown only if the second's current drawable differs from the placeholder.
        // Comparing constant states detects the placeholder without comparing pixels.
        if (isPhone) {
            mPhone1.setVisibility(View.VISIBLE);
            if (mPhone1.getDrawable().getCurrent().getConstantState() != getResources().getDrawable(R.drawable.zhaopian).getConstantState()) {
                mPhone2.setVisibility(View.VISIBLE);
            }
        }
        // The declared return type is Void, so null is the only value to return.
        return null;
    }
}
