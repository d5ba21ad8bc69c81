/*
 * Drives the profile, security and settings screens through Robolectric as a user would. Each test
 * that needs an account registers its own phone number, logs in, and walks between activities with
 * follow, type and click. Results are checked in up to three places: the latest toast, the
 * logged-in local row read through UserDao, and the server's copy fetched by server(). A change
 * must therefore reach both the database and the service to pass.
 */
package com.priribex.car;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.ui.personal.SettingActivity;
import com.priribex.car.ui.personal.function.function2.SearchActivity;
import com.priribex.car.ui.personal.person.AddressProvinceActivity;
import com.priribex.car.ui.personal.person.UpdateCharacterActivity;
import com.priribex.car.ui.personal.person.UpdateNicknameActivity;
import com.priribex.car.ui.personal.setting.AboutUsActivity;
import com.priribex.car.ui.personal.setting.FeedbackActivity;
import com.priribex.car.ui.personal.setting.SecurityActivity;
import com.priribex.car.ui.personal.setting.UpdatePasswordActivity;
import com.priribex.car.ui.personal.setting.UpdatePhoneActivity;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.priribex.car.AccountTest.sms;
import static com.priribex.car.AccountTest.settings;
import static com.priribex.car.AccountTest.toast;
import static com.priribex.car.AccountTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account security, the profile and the settings screen, reached from the Me tab. */
public class AccountProfileTest extends AppTestCase {

    /**
     * Changes the password, then saves a birthday from a fresh PersonalActivity. A profile save
     * that wrote back the old password hash would fail the check that follows.
     */
    @Test
    public void changedPasswordLogsInAndSurvivesAProfileSave() throws Exception {
        register("13800200001", "secret1", "老吴", "男");
        SecurityActivity security = security(logIn("13800200001", "secret1"));
        click(security, R.id.rl_security_updatePassword);
        UpdatePasswordActivity update = follow(security, UpdatePasswordActivity.class);
        type(update, R.id.et_updatePwd_oldPwd, "secret1");
        type(update, R.id.et_updatePwd_newPwd, "newpass1");
        type(update, R.id.et_updatePwd_confirmPwd, "newpass1");
        click(update, R.id.btn_updatePassword_confirm);
        toast("修改成功");
        waitFor(update::isFinishing);
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // DatePicker months are zero-based, so month 4 appears as 05 and the expected text is
        // 1988-05-06.
        pickBirthday(personal, 1988, 4, 6);
        waitFor(() -> "1988-05-06".equals(text(personal, R.id.tv_personal_birth)));
        // The stored password is StringUtil.getStringMD5 of the plain text, so the expected value
        // is hashed the same way.
        assertEquals(StringUtil.getStringMD5("newpass1"), row().getPass());
        logIn("13800200001", "newpass1");
    }

    @Test
    public void passwordChangeChecks() throws Exception {
        register("13800200002", "secret1", "老郑", "男");
        logIn("13800200002", "secret1");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // Each row holds the old password, new password, confirmation and expected toast. The rows
        // run in order on one activity, each overwriting all three fields, and every one must be
        // refused.
        String[][] cases = {{"secret9", "newpass1", "newpass1", "旧密码不正确"},
                {"secret1", "", "", "请输入新密码"},
                {"secret1", "abc", "abc", "密码长度不够，提示：长度应在6~13之间"},
                {"secret1", "secret1", "secret1", "新密码不能与旧密码一致"},
                {"secret1", "newpass1", "newpass2", "新密码与确认密码不一致"}};
        for (String[] c : cases) {
            type(update, R.id.et_updatePwd_oldPwd, c[0]);
            type(update, R.id.et_updatePwd_newPwd, c[1]);
            type(update, R.id.et_updatePwd_confirmPwd, c[2]);
            click(update, R.id.btn_updatePassword_confirm);
            toast(c[3]);
        }
        // After all five refusals the screen stays open and the stored hash is still that of the
        // original password.
        assertFalse(update.isFinishing());
        assertEquals(StringUtil.getStringMD5("secret1"), row().getPass());
    }

    @Test
    public void changedPhoneIsShownStoredAndLogsIn() throws Exception {
        register("13800200003", "secret1", "老冯", "男");
        SecurityActivity security = security(logIn("13800200003", "secret1"));
        click(security, R.id.rl_security_updatePhone);
        UpdatePhoneActivity update = follow(security, UpdatePhoneActivity.class);
        // The current phone is masked, keeping the first three and last four digits: 13800200003
        // shows as 138****0003.
        assertEquals("138****0003", text(update, R.id.tv_updatePhone_currentPhone));
        sms(update, R.id.et_updatePhone_news, R.id.tv_updatePhone_getCord, R.id.et_updatePhone_verifyCode, "13800200004");
        click(update, R.id.tv_updatePhone_confirm);
        toast("修改成功");
        waitFor(update::isFinishing);
        // The new number is checked three ways: in the local row, in the mask on a reopened
        // screen, and by logging in with it.
        assertEquals("13800200004", row().getPhone());
        click(security, R.id.rl_security_updatePhone);
        assertEquals("138****0004", text(follow(security, UpdatePhoneActivity.class), R.id.tv_updatePhone_currentPhone));
        logIn("13800200004", "secret1");
    }

    /**
     * The refusals come in order: the current number itself, no code requested, a wrong code, then
     * a number owned by the second account registered above. The stored phone must still be the
     * original.
     */
    @Test
    public void phoneChangeChecks() throws Exception {
        register("13800200005", "secret1", "老陈", "男");
        register("13800200006", "secret1", "老褚", "男");
        logIn("13800200005", "secret1");
        UpdatePhoneActivity update = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        type(update, R.id.et_updatePhone_news, "13800200005");
        click(update, R.id.tv_updatePhone_confirm);
        toast("请输入新的手机号");
        type(update, R.id.et_updatePhone_news, "13800200007");
        click(update, R.id.tv_updatePhone_confirm);
        toast("未获取您的验证码！");
        sms(update, R.id.et_updatePhone_news, R.id.tv_updatePhone_getCord, R.id.et_updatePhone_verifyCode, "13800200007");
        // wrong() gives a code that can never equal the one sent, so only the code check can
        // refuse here.
        type(update, R.id.et_updatePhone_verifyCode, wrong(com.priribex.car.stub.SmsService.lastCode("13800200007")));
        click(update, R.id.tv_updatePhone_confirm);
        toast("验证码不正确");
        // sms retypes both the phone and a fresh valid code, so this refusal can only come from
        // the number already being taken.
        sms(update, R.id.et_updatePhone_news, R.id.tv_updatePhone_getCord, R.id.et_updatePhone_verifyCode, "13800200006");
        click(update, R.id.tv_updatePhone_confirm);
        toast("该手机号已被注册，请更换手机号");
        assertEquals("13800200005", row().getPhone());
    }

    @Test
    public void birthdayNicknameAndSignatureAreSaved() throws Exception {
        register("13800200008", "secret1", "老卫", "男");
        MainActivity main = me(logIn("13800200008", "secret1"));
        click(main, R.id.civ_person_icon);
        // Clicking the avatar starts PersonalActivity. next(main) waits for that intent and builds
        // the activity from it, keeping the controller so its lifecycle can be driven later.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class, next(main)).setup();
        PersonalActivity personal = controller.get();
        // Month 11 is December once the zero-based offset is applied, hence 1985-12-24.
        pickBirthday(personal, 1985, 11, 24);
        waitFor(() -> "1985-12-24".equals(text(personal, R.id.tv_personal_birth)));
        click(personal, R.id.rl_personal_nickname);
        UpdateNicknameActivity nickname = follow(personal, UpdateNicknameActivity.class);
        // A lone space must be refused as empty, so the editor has to trim before checking.
        type(nickname, R.id.et_updateText_content, " ");
        click(nickname, R.id.tv_updateText_save);
        toast("内容不能为空");
        type(nickname, R.id.et_updateText_content, "卫大哥");
        click(nickname, R.id.tv_updateText_save);
        waitFor(nickname::isFinishing);
        click(personal, R.id.rl_personal_autograph);
        UpdateCharacterActivity character = follow(personal, UpdateCharacterActivity.class);
        type(character, R.id.et_updateText_content, "一路向北");
        click(character, R.id.tv_updateText_save);
        waitFor(character::isFinishing);
        // Cycling through stop and restart means the asserted texts must be what the screen shows
        // after returning from the editors.
        controller.pause().stop().restart();
        assertEquals("卫大哥", text(personal, R.id.tv_personal_nickname));
        assertEquals("一路向北", text(personal, R.id.tv_personal_autograph));
        UserEntity user = row();
        assertEquals("1985-12-24/卫大哥/一路向北", user.getBirthday() + "/" + user.getNickname() + "/" + user.getCharacter());
        // The server's keys differ from the entity's: us_autograph holds what the entity calls
        // character.
        JSONObject server = server(user.get_id());
        assertEquals("1985-12-24/卫大哥/一路向北", server.getString("us_birthday") + "/"
                + server.getString("us_nickname") + "/" + server.getString("us_autograph"));
    }

    @Test
    public void addressIsPickedFromTheSortedProvinces() throws Exception {
        register("13800200009", "secret1", "老蒋", "男");
        logIn("13800200009", "secret1");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(personal, R.id.rl_personal_address);
        AddressProvinceActivity provinces = follow(personal, AddressProvinceActivity.class);
        ListView list = provinces.findViewById(R.id.lv_province_listView);
        // The first two entries and the last entry fix the expected sort order of the province
        // list.
        assertEquals("安徽", list.getAdapter().getItem(0));
        assertEquals("澳门", list.getAdapter().getItem(1));
        assertEquals("浙江", list.getAdapter().getItem(list.getCount() - 1));
        list.performItemClick(null, 0, 0);
        SearchActivity search = follow(provinces, SearchActivity.class);
        type(search, R.id.et_search_content, "合");
        RecyclerView rv = search.findViewById(R.id.rv_search_recyclerView);
        // The RecyclerView is measured and laid out in a 1000×2000 box by hand so a view holder
        // exists at position 0 before it is clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Exactly one result matches the search text. Picking it must land back on
        // PersonalActivity with the address saved both locally and on the server.
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        PersonalActivity after = follow(search, PersonalActivity.class);
        assertEquals("合肥", text(after, R.id.tv_personal_address));
        assertEquals("合肥", row().getAddress());
        assertEquals("合肥", server(row().get_id()).getString("us_address"));
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
        register("13800200010", "secret1", "老沈", "男");
        logIn("13800200010", "secret1");
        // The old image path is kept so the wait below can tell when the upload has replaced it.
        String before = row().getImg();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(personal, R.id.rl_personal_icon);
        // Item 0 of the avatar chooser is expected to start an image-capture intent for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = startedForResult(personal);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The photo comes back as the data extra, the way ACTION_IMAGE_CAPTURE returns a thumbnail
        // when no output file is given.
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // assertSame requires the very bitmap that was returned to be shown, not one decoded
        // again.
        assertSame(photo, ((BitmapDrawable) ((ImageView) personal.findViewById(R.id.civ_personal_icon)).getDrawable()).getBitmap());
        waitFor(() -> !before.equals(row().getImg()));
        assertEquals(server(row().get_id()).getString("us_img"), row().getImg());
        // The UPDATE_ICON broadcast is searched for among all broadcasts sent through the
        // application.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ActionUtil.UPDATE_ICON.equals(i.getAction())));
    }

    @Test
    public void settingsShowAndClearTheCacheAndTheVersion() throws Exception {
        register("13800200011", "secret1", "老韩", "男");
        // A 2048-byte file in the cache directory makes the size readout exactly 2KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pic.tmp"))) {
            out.write(new byte[2048]);
        }
        SettingActivity setting = settings(logIn("13800200011", "secret1"));
        assertEquals("2KB", text(setting, R.id.tv_setting_cache));
        assertEquals("1.1.2", text(setting, R.id.tv_setting_versionId));
        click(setting, R.id.rl_setting_clearCache);
        // The clear-cache prompt is the latest dialog, and clicking its tv_ordinary_confirm view
        // runs the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
        toast("清除成功！");
        // An emptied cache reads as an empty string, not 0KB, and the file itself must be gone.
        assertEquals("", text(setting, R.id.tv_setting_cache));
        assertFalse(new File(app.getCacheDir(), "pic.tmp").exists());
        click(setting, R.id.rl_setting_aboutUs);
        // About Us shows its own version label, separate from the version name on the settings
        // screen.
        assertEquals("V1.01", text(follow(setting, AboutUsActivity.class), R.id.tv_aboutUs_versionId));
    }

    @Test
    public void customerServiceDialsOrLeadsToThePermissionSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.rl_setting_serverPhone);
        // The first click, made before any permission is denied, opens the dialer with the service
        // number.
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:05550100000", dial.getAction() + " " + dial.getData());
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(setting, R.id.rl_setting_serverPhone);
        // The test delivers the denial itself through onRequestPermissionsResult, using request
        // code 1.
        setting.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
        // Confirming the dialog that follows must open this app's details page in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(setting).getNextStartedActivity().getAction());
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        register("13800200012", "secret1", "老杨", "男");
        SettingActivity setting = settings(logIn("13800200012", "secret1"));
        click(setting, R.id.rl_setting_feedback);
        FeedbackActivity feedback = follow(setting, FeedbackActivity.class);
        click(feedback, R.id.tv_feedback_submit);
        toast("意见反馈不能为空");
        type(feedback, R.id.et_feedback_content, "希望加上夜间模式");
        click(feedback, R.id.tv_feedback_submit);
        toast("提交成功,感谢您的宝贵意见！");
        // This is checked right after the success toast, without waiting, so the submit must
        // already have finished the activity.
        assertTrue(feedback.isFinishing());
    }

    // ---- helpers ----

    private static MainActivity me(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(4).performClick();
        // Child 4 of the bottom radio group clicked above is the Me tab. The wait lasts until that
        // tab's avatar view is in the layout.
        waitFor(() -> main.findViewById(R.id.civ_person_icon) != null);
        return main;
    }

    private static SecurityActivity security(MainActivity main) {
        // Callers pass a MainActivity that is already logged in, and the route goes from settings
        // to account security.
        SettingActivity setting = settings(main);
        click(setting, R.id.rl_setting_accountSecurity);
        return follow(setting, SecurityActivity.class);
    }

    private static Intent next(Activity from) {
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment keeps the one
        // that ended the wait.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void pickBirthday(PersonalActivity personal, int year, int month, int day) {
        click(personal, R.id.rl_personal_birth);
        // The picker is the latest dialog after the birth row is clicked. updateDate takes a
        // zero-based month, and the positive button commits it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UserEntity row() {
        // Reads the logged-in row from the local database and closes the DAO before returning, so
        // each call opens it anew.
        UserDao dao = new UserDao(app);
        UserEntity user = dao.userLogin();
        dao.closeDB();
        return user;
    }

    private static JSONObject server(int id) throws Exception {
        // Fetches the server's record for this id through users/refresh.do and returns its result
        // object.
        return new JSONObject(post("users/refresh.do", "us_id", String.valueOf(id))).getJSONObject("result");
    }
}
