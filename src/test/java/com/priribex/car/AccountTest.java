/*
 * Walks the sign-in side of the app from LoginActivity and its sibling screens: photo-based
 * registration through phone and identity steps, password and SMS login, password reset, logout,
 * the terms page and the storage-permission restart. Each test starts from a Robolectric-built
 * activity or from an account registered with its own phone number. It checks toasts, which
 * activity starts next, and the logged-in local row. AccountProfileTest imports the static helpers
 * sms, wrong, toast and settings, so changing them affects both classes.
 */
package com.priribex.car;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.stub.SmsService;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.StartActivity;
import com.priribex.car.ui.login.FaceActivity;
import com.priribex.car.ui.login.IdentityActivity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.ui.login.PhoneActivity;
import com.priribex.car.ui.login.ResetActivity;
import com.priribex.car.ui.login.ServiceContract;
import com.priribex.car.ui.login.VerifyActivity;
import com.priribex.car.ui.personal.SettingActivity;
import com.priribex.car.utils.StringUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in (password and SMS), reset the password, log out: from LoginActivity's own screens. */
public class AccountTest extends AppTestCase {

    @Test
    public void loginRefusesABadPhoneOrNoNetworkAndTogglesThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits fail the phone format check before any network use, so no activity starts.
        type(login, R.id.et_login_phone, "1380000");
        type(login, R.id.et_login_pass, "secret1");
        click(login, R.id.tv_login_submit);
        toast("手机号码格式不正确");
        assertNull(shadowOf(login).getNextStartedActivity());
        EditText pass = login.findViewById(R.id.et_login_pass);
        // The eye icon toggles: the first click shows the password as plain text and the second
        // restores the masking.
        click(login, R.id.iv_login_isShow);
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_login_isShow);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        // With no active network, the next submit, now with an 11-digit phone, is refused for
        // connectivity instead of format.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.et_login_phone, "13800000009");
        click(login, R.id.tv_login_submit);
        toast("网络不可用");
    }

    @Test
    public void registerFromThePhotoToTheFirstLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_left);
        FaceActivity face = follow(login, FaceActivity.class);
        // Submitting before a photo has been taken is refused and starts nothing.
        click(face, R.id.tv_face_submit);
        toast("未完成男女识别,不能进行下一步操作");
        assertNull(shadowOf(face).getNextStartedActivity());
        // External storage is marked mounted before the camera button, whose intent names an
        // output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(face, R.id.iv_face_bt);
        Intent camera = startedForResult(face);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 150, 110));
        // The photo is written as a PNG to the file given in EXTRA_OUTPUT, and the result comes
        // back with null data, so the screen has to read that file.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        click(face, R.id.tv_face_submit);
        PhoneActivity phone = follow(face, PhoneActivity.class);
        sms(phone, R.id.et_phone_number, R.id.tv_phone_getCode, R.id.et_phone_cord, "13800100001");
        type(phone, R.id.et_phone_pass1, "secret1");
        type(phone, R.id.et_phone_pass2, "secret1");
        click(phone, R.id.tv_phone_submit);
        IdentityActivity identity = follow(phone, IdentityActivity.class);
        // The phone number reaches IdentityActivity as an intent extra from the phone step.
        assertEquals("13800100001", identity.getIntent().getStringExtra("phone"));
        click(identity, R.id.tv_identity_submit);
        login = follow(identity, LoginActivity.class);
        type(login, R.id.et_login_phone, "13800100001");
        type(login, R.id.et_login_pass, "secret1");
        click(login, R.id.tv_login_submit);
        follow(login, MainActivity.class);
        UserEntity user = loggedInRow();
        // No sex is typed anywhere in this flow, so it comes from the photo step; the test expects
        // 女 for this image.
        assertEquals("女", user.getSex());
        // The stored avatar is an image path containing /img/.
        assertTrue(user.getImg().contains("/img/"));
    }

    /**
     * The refusals run in order on one PhoneActivity: taken phone, no code yet, mismatched
     * passwords, short passwords, wrong code. Nothing may start.
     */
    @Test
    public void registrationPhoneStepChecks() throws Exception {
        register("13800100002", "secret1", "老赵", "男");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        type(phone, R.id.et_phone_number, "13800100002");
        click(phone, R.id.tv_phone_getCode);
        toast("该手机号已被注册，请更换手机号");
        type(phone, R.id.et_phone_pass1, "secret1");
        type(phone, R.id.et_phone_pass2, "secret1");
        click(phone, R.id.tv_phone_submit);
        toast("未获取您的验证码！");
        sms(phone, R.id.et_phone_number, R.id.tv_phone_getCode, R.id.et_phone_cord, "13800100003");
        // Only pass2 changes, so this refusal is the mismatch.
        type(phone, R.id.et_phone_pass2, "secret2");
        click(phone, R.id.tv_phone_submit);
        toast("密码不相同");
        // Three characters, the same in both fields, fail the six-character minimum.
        type(phone, R.id.et_phone_pass1, "abc");
        type(phone, R.id.et_phone_pass2, "abc");
        click(phone, R.id.tv_phone_submit);
        toast("密码长度不能小于6位");
        type(phone, R.id.et_phone_pass1, "secret1");
        type(phone, R.id.et_phone_pass2, "secret1");
        type(phone, R.id.et_phone_cord, wrong(SmsService.lastCode("13800100003")));
        click(phone, R.id.tv_phone_submit);
        toast("验证码不正确");
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void registeringATakenPhoneShowsTheServersMessage() throws Exception {
        register("13800100010", "secret1", "老许", "男");
        // Built directly with the phone, pass and sex extras for a number already registered, so
        // submitting must show the server's refusal as the toast.
        IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class, new Intent()
                .putExtra("phone", "13800100010").putExtra("pass", "secret2").putExtra("sex", "男")).setup().get();
        click(identity, R.id.tv_identity_right);
        toast("该手机号已被注册,请稍后重试！");
        assertNull(shadowOf(identity).getNextStartedActivity());
    }

    @Test
    public void quickLoginBySms() throws Exception {
        register("13800100004", "secret1", "老钱", "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_right);
        VerifyActivity verify = follow(login, VerifyActivity.class);
        // VerifyActivity serves more than one flow, and its title shows which one login opened.
        assertEquals("快捷登录", ((TextView) verify.findViewById(R.id.tv_verify_title)).getText().toString());
        sms(verify, R.id.et_verify_phone, R.id.tv_verify_getCord, R.id.et_verify_cord, "13800100004");
        click(verify, R.id.tv_verify_submit);
        follow(verify, MainActivity.class);
        assertEquals("老钱", loggedInRow().getNickname());
        // Both the local row and App's login flag must reflect the SMS login.
        assertTrue(App.getApp().isLogin());
    }

    @Test
    public void quickLoginRefusals() {
        // Built directly with the boolean extra set to true, the same extra
        // termsOpenFromLoginAndQuickLogin uses.
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent().putExtra("boolean", true)).setup().get();
        type(verify, R.id.et_verify_phone, "13800100005");
        click(verify, R.id.tv_verify_submit);
        // Submitting before a code has been requested is refused.
        toast("请获取验证码");
        sms(verify, R.id.et_verify_phone, R.id.tv_verify_getCord, R.id.et_verify_cord, "13800100005");
        type(verify, R.id.et_verify_cord, wrong(SmsService.lastCode("13800100005")));
        click(verify, R.id.tv_verify_submit);
        toast("验证码不正确");
        // The correct code for an unregistered phone still fails, now at the registration check.
        type(verify, R.id.et_verify_cord, SmsService.lastCode("13800100005"));
        click(verify, R.id.tv_verify_submit);
        toast("该手机号未注册");
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        register("13800100006", "secret1", "老孙", "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_w);
        VerifyActivity verify = follow(login, VerifyActivity.class);
        assertEquals("验证手机号", ((TextView) verify.findViewById(R.id.tv_verify_title)).getText().toString());
        sms(verify, R.id.et_verify_phone, R.id.tv_verify_getCord, R.id.et_verify_cord, "13800100006");
        click(verify, R.id.tv_verify_submit);
        ResetActivity reset = follow(verify, ResetActivity.class);
        // Empty, then mismatched, then matching passwords on the same screen; only the last
        // succeeds and returns to login.
        click(reset, R.id.tv_reset_submit);
        toast("新密码不能为空");
        type(reset, R.id.et_reset_pass1, "newpass1");
        type(reset, R.id.et_reset_pass2, "newpass2");
        click(reset, R.id.tv_reset_submit);
        toast("两次密码必须相同");
        type(reset, R.id.et_reset_pass2, "newpass1");
        click(reset, R.id.tv_reset_submit);
        toast("密码修改成功");
        follow(reset, LoginActivity.class);
        logIn("13800100006", "newpass1");
        assertEquals("13800100006", loggedInRow().getPhone());
    }

    @Test
    public void logOutThenAColdStartOpensLogin() throws Exception {
        register("13800100007", "secret1", "老周", "男");
        SettingActivity setting = settings(logIn("13800100007", "secret1"));
        click(setting, R.id.tv_setting_exitLogin);
        // The logout prompt's tv_ordinary_confirm view is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
        follow(setting, LoginActivity.class);
        assertFalse(App.getApp().isLogin());
        assertNull(loggedInRow());
        // initLogin rereads the stored login state. After logout it must still report logged out,
        // and a cold StartActivity must route to LoginActivity.
        App.getApp().initLogin();
        assertFalse(App.getApp().isLogin());
        follow(Robolectric.buildActivity(StartActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void termsOpenFromLoginAndQuickLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_rules);
        follow(login, ServiceContract.class);
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent().putExtra("boolean", true)).setup().get();
        click(verify, R.id.tv_verify_rules);
        follow(verify, ServiceContract.class);
    }

    @Test
    public void loginKeepsQqWechatAndWeiboInTheirOwnColumns() throws Exception {
        register("13800100008", "secret1", "老何", "男");
        // Logs in against the service with the MD5 of the password to get the user id, then sets
        // the QQ, WeChat and Weibo fields on the server before the app logs in.
        String id = new JSONObject(post("users/login.do", "us_phone", "13800100008",
                "us_pass", StringUtil.getStringMD5("secret1"))).getJSONObject("result").getString("us_id");
        post("users/update.do", "us_id", id, "us_qq", "10001", "us_wechat", "wx_he", "us_blog", "wb_he");
        logIn("13800100008", "secret1");
        UserEntity user = loggedInRow();
        // Each value must land in its own entity field, and vip reads 0 when the server was never
        // given one.
        assertEquals("10001/wx_he/wb_he/0", user.getQq() + "/" + user.getWechat() + "/" + user.getWeibo() + "/" + user.getVip());
    }

    @Test
    public void missingStoragePermissionRestartsFromStart() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the restart's intent is checked: a started StartActivity would outlive this test.
        assertEquals(StartActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The app-level permission flag stays false after the refusal.
        assertFalse(App.getApp().getIsTestPermission());
    }

    // ---- helpers ----

    /** Types the phone, asks for the code and types the one the SMS stand-in sent. */
    static void sms(Activity activity, int phoneId, int getCodeId, int codeId, String phone) {
        type(activity, phoneId, phone);
        click(activity, getCodeId);
        // Polls until SmsService reports a code for this phone, so the code typed next is the
        // latest one sent.
        waitFor(() -> SmsService.lastCode(phone) != null);
        type(activity, codeId, SmsService.lastCode(phone));
    }

    /**
     * Returns a four-digit code that never equals the given one: 0000, or 1111 when the given code
     * is 0000.
     */
    static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    /** Waits for the toast; on a time-out names the one shown instead. */
    static void toast(String text) {
        try {
            // ShadowToast reports only the latest toast, so a correct toast quickly followed by
            // another is missed.
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Replaces the wait's bare AssertionError with one whose message shows the expected
            // and actual text.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    UserEntity loggedInRow() {
        UserDao dao = new UserDao(app);
        // userLogin gives null when nobody is logged in, which logOutThenAColdStartOpensLogin
        // asserts.
        UserEntity user = dao.userLogin();
        dao.closeDB();
        return user;
    }

    /** The Me tab's settings button. */
    static SettingActivity settings(MainActivity main) {
        ((android.widget.RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(4).performClick();
        // Child 4 of the radio group is the Me tab, and its settings icon exists only once that
        // tab's view is in place, hence the wait.
        waitFor(() -> main.findViewById(R.id.iv_person_setting) != null);
        click(main, R.id.iv_person_setting);
        return follow(main, SettingActivity.class);
    }
}
