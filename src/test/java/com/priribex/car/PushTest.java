/*
 * Drives the app under Robolectric against the backend reached through post. Each test first logs
 * a distinct phone number in to reach MainActivity. Most tests then send the custom-message
 * broadcast that the push SDK would deliver: its title selects the behaviour and its message
 * carries the data. The last two send AppReceiver's broadcasts (shutdown and exit) instead. Tests
 * then check the dialog shown, the stored preferences, local DAO rows, list adapters or server
 * state. Helpers such as befriend and userId act on the same server the app uses, so any other
 * user a test needs is registered before logging in.
 */
package com.priribex.car;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.priribex.car.db.CarBrandDao;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.entity.sql.CarBrandEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.friend.NewFriendActivity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.view.OrdinaryDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push SDK hands them to JPushBroadcastReceiver, and AppReceiver's broadcasts. */
public class PushTest extends AppTestCase {

    /** Registers the phone and logs in through LoginActivity; keeps MainActivity's controller. */
    private ActivityController<MainActivity> main(String phone) throws Exception {
        // The nickname takes the phone from index 7 on, so 13911000001 gives 车友0001; every caller
        // passes an 11-digit number.
        register(phone, "secret1", "车友" + phone.substring(7), "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pass, "secret1");
        click(login, R.id.tv_login_submit);
        // A one-element array lets the lambda record the intent it saw, since a lambda cannot
        // assign a local; MainActivity is then built from that exact intent, extras included.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Returns the controller rather than the activity so a test can drive the lifecycle later,
        // as restart does.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    private static int userId(String phone) throws Exception {
        // Reads the server id from a fresh login result, so it only works for accounts registered
        // with secret1.
        return login(phone, null).getInt("us_id");
    }

    /** users/login.do as another phone would send it; without a push id it leaves the stored one. */
    private static JSONObject login(String phone, String pushId) throws Exception {
        // The server receives StringUtil's MD5 string of the password, not the password itself.
        String md5 = StringUtil.getStringMD5("secret1");
        // registrationId is sent only for a non-null pushId, which is how a test makes the server
        // hold a push id other than the app's.
        String s = pushId == null ? post("users/login.do", "us_phone", phone, "us_pass", md5)
                : post("users/login.do", "us_phone", phone, "us_pass", md5, "registrationId", pushId);
        return new JSONObject(s).getJSONObject("result");
    }

    /** The push SDK's part: the custom message broadcast that the manifest routes to the receiver. */
    private void push(String title, String message) {
        // Sent through the application context so whichever receiver is registered for
        // ACTION_MESSAGE_RECEIVED gets it; the message is a version, a friend id, "title,body"
        // text or empty.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Idling the main looper delivers the broadcast and runs whatever it posts, so assertions
        // right after push already see the dialog or database change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog's layout, or the cast fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tab(MainActivity main, int index) {
        ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void restart(ActivityController<MainActivity> c) {
        // Walks the same activity through pause, stop and back to resume, so start and resume code
        // (pending prompts, list reloads) runs again without recreating the activity.
        c.pause().stop().restart().start().resume();
    }

    /** Friends on the server: a asks b, b accepts. */
    private static void befriend(String a, String b) throws Exception {
        // a is sent as us_id1 and b as us_id2.
        post("friend/audit_add.do", "us_id1", "" + userId(a), "us_id2", "" + userId(b), "au_infor", "hi", "au_name", "");
        // Accepting by au_id 1 assumes the request just made is the server's first audit row.
        post("friend/audit_update.do", "au_id", "1", "fr_nickname", "");
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view with no convert view, so this reads the adapter's data rather
        // than what is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void newVersionShowsUpdateDialogWhoseMarketButtonOpensTheStore() throws Exception {
        MainActivity main = main("13911000001").get();
        // Keeps the latest dialog so the next step can show that a version equal to the app's own
        // VERSION_NAME opens nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        push("版本更新", BuildConfig.VERSION_NAME);
        assertSame(before, ShadowDialog.getLatestDialog());

        // Any other version string opens an OrdinaryDialog whose first line embeds it, for example
        // 有新的版本9.9.9.
        push("版本更新", "9.9.9");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OrdinaryDialog && dialog.isShowing());
        assertEquals("有新的版本9.9.9", text(dialog, R.id.tv_ordinary_content1));
        assertEquals("是否前去应用市场更新！", text(dialog, R.id.tv_ordinary_content2));
        // Cancel only dismisses; no activity is started.
        dialog.findViewById(R.id.tv_ordinary_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same version pushed again shows the dialog again, so cancelling does not suppress
        // later prompts.
        push("版本更新", "9.9.9");
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_ordinary_confirm).performClick();
        assertMarket(shadowOf(main).getNextStartedActivity());
        assertFalse(again.isShowing());
        // The default true passed to getBoolean means this passes only if confirming actually
        // wrote isGenXin as false.
        assertFalse(main.getSharedPreferences("GenXin", 0).getBoolean("isGenXin", true));
    }

    private static void assertMarket(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.priribex.car", intent.getDataString());
    }

    @Test
    public void reportWarningShowsItsTitleAndMessage() throws Exception {
        main("13911000002");
        // Content2 shows the text after the comma; content1 shows 举报警告, which is both the title
        // and the text before the comma.
        push("举报警告", "举报警告,您的发言被多次举报");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OrdinaryDialog && dialog.isShowing());
        assertEquals("举报警告", text(dialog, R.id.tv_ordinary_content1));
        assertEquals("您的发言被多次举报", text(dialog, R.id.tv_ordinary_content2));
        dialog.findViewById(R.id.tv_ordinary_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptsLeftPendingByTheReceiverShowAtTheNextStart() throws Exception {
        ActivityController<MainActivity> c = main("13911000003");
        // what the receiver leaves when its dialogs could not show
        c.get().getSharedPreferences("GenXin", 0).edit().putBoolean("isGenXin", true).putString("content", "9.9.9").apply();
        c.get().getSharedPreferences("JuBao", 0).edit().putBoolean("isJuBao", true)
                .putString("content", "举报警告,请文明发言").apply();
        // Neither prompt comes from a push here; the restart path alone must show both, together.
        restart(c);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The update dialog is expected second to last and the report last, so the restart code
        // must show them in that order.
        Dialog update = shown.get(shown.size() - 2), report = shown.get(shown.size() - 1);
        assertEquals("有新的版本9.9.9", text(update, R.id.tv_ordinary_content1));
        assertEquals("请文明发言", text(report, R.id.tv_ordinary_content2));
        assertTrue(update.isShowing() && report.isShowing());
        update.findViewById(R.id.tv_ordinary_confirm).performClick();
        assertMarket(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().getSharedPreferences("GenXin", 0).getBoolean("isGenXin", true));
        // isJuBao ends false although the report dialog was never touched, so its flag is cleared
        // on the restart path rather than on confirm.
        assertFalse(c.get().getSharedPreferences("JuBao", 0).getBoolean("isJuBao", true));
    }

    @Test
    public void loggedInElsewhereLogsBackInWithTheStoredPassword() throws Exception {
        main("13911000004");
        // Logs the same account in with push id other-phone, so the server holds a different push
        // id from this app's.
        login("13911000004", "other-phone");
        push("异地登录", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录", text(dialog, R.id.tv_ordinary_content1));
        // The confirm button carries the re-login label in this case.
        assertEquals("重新登陆", text(dialog, R.id.tv_ordinary_confirm));
        dialog.findViewById(R.id.tv_ordinary_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the prompt and logs in again with the stored password behind a
        // ProgressDialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        // Once the login finishes, the server's us_marking is this app's registration id again,
        // proving the re-login sent it.
        assertEquals(App.getApp().getRegistrationID(), login("13911000004", null).getString("us_marking"));
        assertTrue(App.getApp().isLogin());
        assertEquals("13911000004", App.getApp().getUserEntity().getPhone());
    }

    @Test
    public void declinedOrOfflineReLoginGoesBackToLogin() throws Exception {
        MainActivity main = main("13911000005").get();
        push("异地登录", "");
        // Cancelling logs out, starts LoginActivity through the application context and finishes
        // MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_cancel).performClick();
        assertFalse(App.getApp().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, confirm cannot log in: it toasts 网络不可用 and still falls back to
        // LoginActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        push("异地登录", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedByAFriendDropsTheFriendAndTheListReloads() throws Exception {
        // The friend is registered first so befriend can look up both ids.
        register("13911000016", "secret1", "老六", "女");
        register("13911000006", "secret1", "车友0006", "男");
        befriend("13911000006", "13911000016");
        ActivityController<MainActivity> c = main("13911000006");
        int friend = userId("13911000016");
        // Waits until the friend reaches the local FriendDao after login, before the friend tab is
        // opened.
        waitFor(() -> hasFriend(friend));
        tab(c.get(), 3);
        ListView list = c.get().findViewById(R.id.lv_friends_listView);
        // Position 0 holds another row, so the friend is at 1 and an empty list still counts 1, as
        // checked at the end.
        assertEquals("老六", row(list, 1, R.id.tv_friend_list_name));

        // The server side is removed first, so the reload after restart cannot bring the friend
        // back.
        post("friend/friend_delete.do", "fr_id", "2");
        // The message is the removed friend's user id as text, and the local row is gone right
        // after the push.
        push("被删除", String.valueOf(friend));
        assertFalse(hasFriend(friend));
        // The list reloads only on the restart path, where the empty-list prompt then becomes
        // visible.
        restart(c);
        waitFor(() -> c.get().findViewById(R.id.tv_friends_prompt).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
    }

    private boolean hasFriend(int id) {
        FriendDao dao = new FriendDao(app);
        // A fresh DAO is opened and closed on each check, so every poll reads the current
        // database.
        boolean has = dao.findById(id) != null;
        dao.closeDB();
        return has;
    }

    @Test
    public void newCarModelReloadsTheBrandList() throws Exception {
        MainActivity main = main("13911000007").get();
        ((RadioGroup) main.findViewById(R.id.rg_group_radio)).getChildAt(1).performClick();
        // Selecting the second group tab loads brands; waiting for all 12 ensures that load is
        // done before the marker row is added.
        CarBrandDao dao = new CarBrandDao(app);
        waitFor(() -> dao.find().size() == 12);
        // A local-only marker row; it disappears only if the brand table is replaced rather than
        // merged.
        dao.add(new CarBrandEntity(99, "旧车型", "jiuchexing", ""));

        // After this push and a switch to the first group tab, the table is back to 12 rows
        // without the marker.
        push("添加新车型", "");
        ((RadioGroup) main.findViewById(R.id.rg_group_radio)).getChildAt(0).performClick();
        waitFor(() -> dao.find().size() == 12);
        assertNull(dao.findById(99));
        dao.closeDB();
        ListView list = main.findViewById(R.id.lv_group_public_listView);
        // Header views are subtracted because a ListView with headers wraps its adapter and counts
        // them too.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12);
    }

    @Test
    public void friendRequestCountsUpOnBothBadges() throws Exception {
        MainActivity main = main("13911000008").get();
        tab(main, 3);
        TextView mainHint = main.findViewById(R.id.tv_main_friend);
        ListView list = main.findViewById(R.id.lv_friends_listView);
        // The badge in the friend list's header row at position 0.
        TextView headHint = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_friends_head_hint);
        // Each 好友添加 push adds one to both badges and to add_friend in the first InfoNumDao row, so
        // two pushes give 2.
        push("好友添加", "");
        assertEquals(View.VISIBLE, mainHint.getVisibility());
        assertEquals("1", mainHint.getText().toString());
        assertEquals(View.VISIBLE, headHint.getVisibility());
        assertEquals("1", headHint.getText().toString());
        push("好友添加", "");
        assertEquals("2", mainHint.getText().toString());
        assertEquals("2", headHint.getText().toString());
        InfoNumDao dao = new InfoNumDao(app);
        assertEquals(2, dao.find().get(0).getAdd_friend());
        dao.closeDB();
    }

    @Test
    public void addedPushReloadsTheNewFriendList() throws Exception {
        register("13911000019", "secret1", "老九", "女");
        MainActivity main = main("13911000009").get();
        tab(main, 3);
        ListView friends = main.findViewById(R.id.lv_friends_listView);
        // Clicking this layout in the header row opens NewFriendActivity.
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.ll_friends_layout1).performClick();
        NewFriendActivity newFriend = follow(main, NewFriendActivity.class);
        ListView list = newFriend.findViewById(R.id.dlv_friend_new_listView);
        // The adapter may still be null before the first load, hence the null check before
        // counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

        // The request from 老九 exists only on the server until the 添加成功 push reloads the list.
        post("friend/audit_add.do", "us_id1", "" + userId("13911000019"), "us_id2", "" + userId("13911000009"),
                "au_infor", "你好", "au_name", "");
        push("添加成功", "");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("老九", row(list, 0, R.id.tv_friend_add_new_nickName));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the same push only toasts and leaves the one loaded row in place.
        shadowOf(cm).setActiveNetworkInfo(null);
        push("添加成功", "");
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void acceptedPushReloadsTheFriendList() throws Exception {
        register("13911000020", "secret1", "老十", "男");
        MainActivity main = main("13911000010").get();
        tab(main, 3);
        ListView list = main.findViewById(R.id.lv_friends_listView);
        // A visible prompt means the first, empty friend load is done before the friendship is
        // created.
        waitFor(() -> main.findViewById(R.id.tv_friends_prompt).getVisibility() == View.VISIBLE);

        befriend("13911000010", "13911000020");
        // After this push and two switches away from the friend tab and back, the list shows the
        // new friend at position 1 and the refresh flag is off again.
        push("好友添加成功", "");
        tab(main, 0);
        tab(main, 3);
        tab(main, 0);
        tab(main, 3);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("老十", row(list, 1, R.id.tv_friend_list_name));
        assertFalse(App.getApp().isRefreshFriend());
    }

    @Test
    public void shutdownInALobbyLeavesIt() throws Exception {
        MainActivity main = main("13911000011").get();
        ListView lobbies = main.findViewById(R.id.lv_group_lobby_listView);
        waitFor(() -> lobbies.getAdapter() != null && lobbies.getAdapter().getCount() > 0);
        // Clicking the first lobby's state icon joins it; chat/before.do's status says whether the
        // user is in a lobby.
        lobbies.getAdapter().getView(0, null, lobbies).findViewById(R.id.iv_lobby_state).performClick();
        String id = "" + userId("13911000011");
        waitFor(() -> inLobby(id));

        // After the system shutdown broadcast, the app must leave the lobby on the server.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        waitFor(() -> !inLobby(id));
    }

    private static boolean inLobby(String id) {
        // Checked exceptions become an AssertionError, so inLobby fits inside a condition lambda.
        try {
            return new JSONObject(post("chat/before.do", "us_id", id)).getBoolean("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void exitBroadcastFinishesEveryActivity() throws Exception {
        MainActivity main = main("13911000012").get();
        NewFriendActivity other = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        // car.action.EXIT must finish an activity started on its own as well as MainActivity.
        app.sendBroadcast(new Intent("car.action.EXIT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
