/*
 * Drives the app's group screens under Robolectric against the HTTP backend reached through
 * post(). It covers regional lobbies, brand clubs, the rules for joining, the my-groups list,
 * member profiles and leaving a group. Helpers first arrange server state with direct post calls,
 * then log in through the UI with logIn. Navigation is followed by polling for each started intent
 * and building the target activity from it, so screens chain from main to search to chat to
 * settings. The local DAOs are opened to confirm what the screens stored and closed after each
 * read. The field me is shared between helpers and tests.
 */
package com.priribex.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priribex.car.db.CarBrandDao;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.LobbyDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.StartActivity;
import com.priribex.car.ui.chat.ChatActivity;
import com.priribex.car.ui.chat.GroupSettingActivity;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.chat.LobbyNoFriendDataActivity;
import com.priribex.car.ui.friend.PersonGroupActivity;
import com.priribex.car.ui.group.CityActivity;
import com.priribex.car.ui.group.GroupSearchActivity;
import com.priribex.car.ui.group.RecommendGroupActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.ui.personal.function.function2.AddCarActivity;
import com.priribex.car.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group tab: regional lobbies, car-brand clubs, my groups, the chat screen, members and leaving. */
public class GroupTest extends AppTestCase {

    /**
     * us_id of the account the test is acting as. cars() posts new cars for it and leave() checks
     * it is gone from the member list, so it must be set before either is called.
     */
    private int me;

    /** An account on the backend stand-in; returns its us_id. */
    private static int account(String phone, String sex) throws Exception {
        // The nickname is 车友 plus the last four phone digits, e.g. 13900080010 gives 车友0010; the
        // member-list assertion depends on this.
        register(phone, "pw1234", "车友" + phone.substring(7), sex);
        // Login sends the MD5 of the same password register was given, and the id is read from the
        // result object of the reply.
        return new JSONObject(post("users/login.do", "us_phone", phone, "us_pass", StringUtil.getStringMD5("pw1234")))
                .getJSONObject("result").getInt("us_id");
    }

    /** Logs in through the screens, after giving the account certified cars of these brands; the group tab shows first. */
    private MainActivity user(String phone, String sex, String... brands) throws Exception {
        // Assigned before cars() because cars() posts each car under me.
        me = account(phone, sex);
        return cars(phone, brands);
    }

    /**
     * Requires me to be set already. For each brand it posts one car, then logs in, so the server
     * already has the cars when the screens first load.
     */
    private MainActivity cars(String phone, String... brands) throws Exception {
        for (String b : brands) {
            // The licence is 鲁A plus phone.substring(6), the last five digits: 13900080005 gives
            // 鲁A80005.
            post("role/add.do", "us_id", "" + me, "ro_brand", b, "ro_name", "X", "ro_license", "鲁A" + phone.substring(6),
                    "ro_engine", "E1", "ro_identify", "V1", "ro_grade", "");
        }
        return logIn(phone, "pw1234");
    }

    /** The id of the BMW club of a province. */
    private static int club(String province) throws Exception {
        // Takes the first chat entry of the returned group. One test later calls this again for 山东
        // and expects the same id it joined, so a repeated call must yield the existing club.
        return new JSONObject(post("chat/chat_add.do", "ca_type", "宝马", "pr_name", province))
                .getJSONObject("group").getJSONArray("chat").getJSONObject(0).getInt("ch_id");
    }

    private static void join(int user, int club) throws Exception {
        // Asserting the status here makes a failed setup join fail at this line instead of in a
        // later screen assertion.
        assertTrue(new JSONObject(post("chat/joinp.do", "us_id", "" + user, "ch_id", "" + club)).getBoolean("status"));
    }

    /**
     * Counts the clubs the app keeps in CarWarehouseDao. It opens and closes its own DAO on each
     * call, so it can be polled inside waitFor.
     */
    private static int stored() {
        CarWarehouseDao dao = new CarWarehouseDao(RuntimeEnvironment.getApplication());
        int n = dao.find().size();
        dao.closeDB();
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view with a null convertView, so reading it does not depend on which
        // rows the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list, int id) {
        List<String> t = new ArrayList<>();
        // Collects the text of the given view for every adapter position, in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) t.add(text(row(list, i), id));
        return t;
    }

    /** The next screen the activity starts, kept with its controller; RongIM's rong:// intent must resolve to ChatActivity. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // A one-element array lets the lambda below store the intent it finds.
        Intent[] next = new Intent[1];
        // Polls until the activity has started something. getNextStartedActivity consumes the
        // intent, so each call sees a later one or null.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Resolves through the package manager instead of reading a component, because the chat
        // intent is implicit.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        // setup runs create, start and resume with that intent, so the target reads its extras and
        // data just as it would in the app.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    private ChatActivity chat(Activity from) {
        return next(from, ChatActivity.class).get();
    }

    private static String title(Activity chat) {
        return ((TextView) chat.findViewById(R.id.tv_lobby_chat_title)).getText().toString();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, which tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The brand tab's list, loaded: the header, then the 12 brands. */
    private static ListView brands(MainActivity main) {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.rg_group_radio)).getChildAt(1)).setChecked(true);
        // The brand tab's list is only looked up after checking the radio button, and it may not
        // exist until then, hence the wait.
        waitFor(() -> main.findViewById(R.id.lv_group_public_listView) != null);
        ListView list = main.findViewById(R.id.lv_group_public_listView);
        waitFor(() -> list.getAdapter().getCount() == 13);
        return list;
    }

    /** The BMW clubs of Shandong, reached from the brand tab. */
    private ActivityController<GroupSearchActivity> bmwClubs(MainActivity main) {
        // Position 2 is 宝马 in the sorted brand list, as the brand-sorting test asserts.
        ListView list = brands(main);
        list.performItemClick(row(list, 2), 2, 0);
        ActivityController<GroupSearchActivity> search = next(main, GroupSearchActivity.class);
        // Returns only once the search screen's club list has at least one row.
        waitFor(() -> clubs(search.get()).getAdapter() != null && clubs(search.get()).getAdapter().getCount() > 0);
        return search;
    }

    private static ListView clubs(Activity search) {
        return search.findViewById(R.id.lv_group_search_listView);
    }

    private static void clickDialog(int id) {
        // Only the most recently created dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static ListView lobbies(Activity main) {
        ListView list = main.findViewById(R.id.lv_group_lobby_listView);
        // The lobby list counts as loaded once it has 34 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 34);
        return list;
    }

    @Test
    public void lobbiesAreFetchedStoredSearchedAndShownOffline() throws Exception {
        MainActivity main = user("13900080001", "男");
        ListView list = lobbies(main);
        // Row 25 of the loaded list is Yunnan, and its image must be the matching drawable.
        View yunnan = row(list, 25);
        assertEquals("【云南】", text(yunnan, R.id.tv_lobby_title));
        assertEquals(R.drawable.z_yunnan,
                shadowOf(((ImageView) yunnan.findViewById(R.id.iv_lobby_cityImg)).getDrawable()).getCreatedFromResId());
        LobbyDao dao = new LobbyDao(app);
        // Loading the lobbies also stores all 34 locally, which the offline part below relies on.
        assertEquals(34, dao.find().size());
        dao.closeDB();

        // Joins lobby 2 directly on the server; row 1 is 【北京】, the lobby with ch_id 2, so its
        // member count should become 1 after a refresh.
        post("chat/join.do", "us_id", "" + me, "ch_id", "2");
        // The refresh listener sits in SwipeRefreshLayout's private mListener; calling it by
        // reflection stands in for a pull gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(main.findViewById(R.id.srl_group_lobby_swipe))).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 34);
        assertEquals(" 1 人 ", text(row(list, 1), R.id.tv_lobby_people));

        // Search results appear in a separate list that replaces the main list while text is
        // typed.
        ListView find = main.findViewById(R.id.lv_group_lobby_find);
        type(main, R.id.et_group_lobby_txt, "北京");
        assertEquals(View.VISIBLE, find.getVisibility());
        assertEquals(List.of("【北京】"), titles(find, R.id.tv_lobby_title));
        // A Latin-letter query must still match 【台湾】 and must no longer show 【北京】.
        type(main, R.id.et_group_lobby_txt, "tw");
        assertTrue(titles(find, R.id.tv_lobby_title).contains("【台湾】"));
        assertFalse(titles(find, R.id.tv_lobby_title).contains("【北京】"));
        // Cancel clears the query, hides the results and shows the full list again.
        click(main, R.id.iv_group_lobby_cancel);
        assertEquals("", ((TextView) main.findViewById(R.id.et_group_lobby_txt)).getText().toString());
        assertEquals(View.GONE, find.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a new MainActivity must fill the lobbies from LobbyDao alone; its
        // first row is then 【山东】.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stored = offline.findViewById(R.id.lv_group_lobby_listView);
        assertEquals(34, stored.getAdapter().getCount());
        assertEquals("【山东】", text(row(stored, 0), R.id.tv_lobby_title));
    }

    @Test
    public void theGroupTabsComeBackWhenTheActivityIsRecreated() throws Exception {
        // The account has no cars, so only the lobby and brand tabs matter here.
        account("13900080009", "男");
        logIn("13900080009", "pw1234");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        brands(c.get());
        // The brand tab is selected before recreating; lobbies() on the new instance passes only
        // if the lobby list loads again with all 34 rows.
        c.recreate();
        lobbies(c.get());
    }

    @Test
    public void joiningALobbyOpensItsChatReopensItAtStartAndBackLeavesIt() throws Exception {
        MainActivity main = user("13900080002", "男");
        // Tapping the state icon of row 1, 【北京】, joins that lobby and opens its chat.
        row(lobbies(main), 1).findViewById(R.id.iv_lobby_state).performClick();
        ChatActivity chat = chat(main);
        assertEquals("【北京】", ((TextView) chat.findViewById(R.id.tv_lobby_chat_title)).getText().toString());
        // Lobby chats hide the group-data button; club chats show it.
        assertEquals(View.GONE, chat.findViewById(R.id.iv_lobby_chat_data).getVisibility());
        // The server remembers the lobby as the user's last one, ch_id 2.
        assertEquals(2, new JSONObject(post("chat/before.do", "us_id", "" + me)).getInt("ch_id"));

        // A fresh StartActivity reads that record and opens the same lobby chat instead of the
        // main screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ChatActivity again = chat(start);
        assertEquals("【北京】", ((TextView) again.findViewById(R.id.tv_lobby_chat_title)).getText().toString());

        // Back leaves the lobby: the server's record is cleared (status false) and a later start
        // goes to MainActivity.
        click(again, R.id.iv_lobby_chat_back);
        follow(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(new JSONObject(post("chat/before.do", "us_id", "" + me)).getBoolean("status"));
        follow(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void carBrandsAreSortedIndexedAndOpenTheirClubsAndTheRecommendedGroups() throws Exception {
        MainActivity main = user("13900080003", "男", "宝马");
        ListView list = brands(main);
        CarBrandDao dao = new CarBrandDao(app);
        // Loading the tab stores all 12 brands locally.
        assertEquals(12, dao.find().size());
        dao.closeDB();
        assertEquals("奥迪", text(row(list, 1), R.id.tv_friend_list_name));
        assertEquals("A", text(row(list, 1), R.id.tv_friend_list_title));
        assertEquals("宝马", text(row(list, 2), R.id.tv_friend_list_name));
        assertEquals("B", text(row(list, 2), R.id.tv_friend_list_title));
        // The index letter shows only on the first row of each letter; row 3 hides it because it
        // shares B with row 2.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_friend_list_title).getVisibility());

        View bar = main.findViewById(R.id.sbv_group_public_bar);
        // The side bar is given a 20 by 280 size so a touch has a position to map; touching at y
        // 25 must select position 2, the first B row.
        bar.layout(0, 0, 20, 280);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
        assertEquals(2, list.getSelectedItemPosition());

        list.performItemClick(row(list, 2), 2, 0);
        GroupSearchActivity search = follow(main, GroupSearchActivity.class);
        assertEquals("宝马车友会", ((TextView) search.findViewById(R.id.tv_group_search_name)).getText().toString());

        // Row 0 is the header and opens the recommended groups; with a BMW car the one match is
        // the Shandong club.
        row(list, 0).performClick();
        RecommendGroupActivity recommend = follow(main, RecommendGroupActivity.class);
        waitFor(() -> clubs(recommend).getAdapter() != null && clubs(recommend).getAdapter().getCount() == 1);
        assertEquals("【山东宝马车友会】", text(row(clubs(recommend), 0), R.id.tv_search_title));
    }

    @Test
    public void withNoCarTheRecommendedGroupsFindNoneAndOfferARetry() throws Exception {
        // No brands are passed, so this user owns no car.
        MainActivity main = user("13900080012", "男");
        row(brands(main), 0).performClick();
        RecommendGroupActivity recommend = follow(main, RecommendGroupActivity.class);
        View retry = recommend.findViewById(R.id.tv_group_search_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("车友会", ((TextView) recommend.findViewById(R.id.tv_group_search_name)).getText().toString());
        // The dialog before the retry is remembered so the assertion can tell that the retry
        // showed a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        retry.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the retry's dialog closes, the list still has no rows.
        assertEquals(0, clubs(recommend).getCount());
    }

    @Test
    public void brandClubsMarkTheJoinedOnesAndFollowTheChosenProvince() throws Exception {
        // Another account joins the Beijing club, so it has one member and this user is not in it.
        join(account("13900080040", "男"), club("北京"));
        me = account("13900080004", "男");
        // Joining Shandong before login means login stores exactly one club locally.
        join(me, club("山东"));
        MainActivity main = logIn("13900080004", "pw1234");
        waitFor(() -> stored() == 1);
        GroupSearchActivity search = bmwClubs(main).get();
        assertEquals("山东", ((TextView) search.findViewById(R.id.tv_group_search_city)).getText().toString());
        assertEquals("【山东宝马车友会】", text(row(clubs(search), 0), R.id.tv_search_title));
        // group_enter marks a club the user is in; group_join marks one they are not.
        assertEquals(R.drawable.group_enter, icon(row(clubs(search), 0), R.id.iv_search_state));

        click(search, R.id.tv_group_search_city);
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        // The city picker is started for result with request code 100 and the current province as
        // 山东省 in the extra string.
        assertEquals(100, pick.requestCode);
        assertEquals("山东省", pick.intent.getStringExtra("string"));
        CityActivity city = Robolectric.buildActivity(CityActivity.class, pick.intent).setup().get();
        ListView provinces = city.findViewById(R.id.lv_province_listView);
        int beijing = 0;
        while (!"北京".equals(provinces.getAdapter().getItem(beijing))) beijing++;
        provinces.performItemClick(row(provinces, beijing), beijing, 0);
        assertTrue(city.isFinishing());
        // Feeds CityActivity's result back to the search screen, which then reloads its clubs for
        // Beijing.
        shadowOf(search).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        waitFor(() -> clubs(search).getAdapter().getCount() == 1
                && text(row(clubs(search), 0), R.id.tv_search_title).equals("【北京宝马车友会】"));
        assertEquals("北京", ((TextView) search.findViewById(R.id.tv_group_search_city)).getText().toString());
        assertEquals(" 1 人 ", text(row(clubs(search), 0), R.id.tv_search_people));
        assertEquals(R.drawable.group_join, icon(row(clubs(search), 0), R.id.iv_search_state));
    }

    @Test
    public void aCertifiedOwnerJoinsTheClubAndEntersItsChat() throws Exception {
        MainActivity main = user("13900080005", "男", "宝马");
        GroupSearchActivity search = bmwClubs(main).get();
        // The user owns a BMW, so the tap joins without a dialog.
        row(clubs(search), 0).findViewById(R.id.iv_search_state).performClick();
        ChatActivity chat = chat(search);
        assertEquals("【山东宝马车友会】", title(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_lobby_chat_data).getVisibility());
        CarWarehouseDao dao = new CarWarehouseDao(app);
        // The stored club name has no brackets, unlike the list title.
        assertEquals("山东宝马车友会", dao.findById(club("山东")).getName());
        dao.closeDB();
        assertEquals(1, new JSONObject(post("chat/check.do", "us_id", "" + me)).getJSONArray("result").length());

        // Back from a club chat starts nothing and keeps the membership on the server, and the
        // user's stored chat_type stays empty.
        click(chat, R.id.iv_lobby_chat_back);
        assertTrue(chat.isFinishing());
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(1, new JSONObject(post("chat/check.do", "us_id", "" + me)).getJSONArray("result").length());
        UserDao users = new UserDao(app);
        assertEquals("", users.userLogin().getChat_type());
        users.closeDB();
    }

    @Test
    public void overTheClubLimitAndIntoAFullClubTheJoinIsRefused() throws Exception {
        me = account("13900080006", "男");
        // Three clubs are joined before login, putting the user at the club limit.
        for (String p : new String[]{"北京", "上海", "天津"}) join(me, club(p));
        MainActivity main = cars("13900080006", "宝马");
        GroupSearchActivity search = bmwClubs(main).get();
        View state = row(clubs(search), 0).findViewById(R.id.iv_search_state);
        state.performClick();
        waitFor(() -> "抱歉您加入的品牌群已经上限，请退出其他专属群！".equals(ShadowToast.getTextOfLatestToast()));

        // One hundred accounts, 13700000000 to 13700000099, fill the Shandong club.
        for (int i = 0; i < 100; i++) join(account(String.format("137000%05d", i), "女"), club("山东"));
        // The user is still at the limit, yet the toast is now the full-club one, so a full club
        // is reported before the limit.
        state.performClick();
        waitFor(() -> "当前群人数已爆满！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
        // Neither refused join added a club locally.
        assertEquals(3, stored());
    }

    @Test
    public void withoutTheBrandAManIsSentToAddACarAndAWomanMayEnterDirectly() throws Exception {
        GroupSearchActivity search = bmwClubs(user("13900080007", "男")).get();
        row(clubs(search), 0).findViewById(R.id.iv_search_state).performClick();
        // A man without a BMW gets a dialog; confirming sends him to AddCarActivity and closes the
        // dialog.
        assertEquals("您必须拥有该品牌车辆",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_content1)).getText().toString());
        clickDialog(R.id.tv_ordinary_confirm);
        assertEquals(AddCarActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        search = bmwClubs(user("13900080008", "女")).get();
        row(clubs(search), 0).findViewById(R.id.iv_search_state).performClick();
        // A woman gets a cancel button labelled 直接进入, which enters the chat and stores the club.
        TextView enter = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_cancel);
        assertEquals("直接进入", enter.getText().toString());
        enter.performClick();
        assertEquals("【山东宝马车友会】", title(chat(search)));
        assertEquals(1, stored());
    }

    @Test
    public void myGroupsShowTheStoredClubsRefreshFromTheServerAndOpenTheChat() throws Exception {
        me = account("13900080009", "男");
        join(me, club("山东"));
        MainActivity main = logIn("13900080009", "pw1234");
        // Login stores the Shandong club; Beijing is joined on the server afterwards, so the local
        // list is stale.
        waitFor(() -> stored() == 1);
        join(me, club("北京"));
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(3)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.lv_friends_listView) != null);
        ListView friends = main.findViewById(R.id.lv_friends_listView);
        row(friends, 0).findViewById(R.id.ll_friends_layout2).performClick();
        ActivityController<PersonGroupActivity> mine = next(main, PersonGroupActivity.class);
        ListView list = mine.get().findViewById(R.id.lv_friend_group_listView);
        // Before a refresh only the stored club is shown.
        assertEquals(List.of("【山东宝马车友会】"), titles(list, R.id.tv_search_title));

        // A refresh fetches from the server, showing both clubs and storing the second.
        mine.get().onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, stored());
        row(list, 1).findViewById(R.id.ll_search_layout).performClick();
        ActivityController<ChatActivity> chat = next(mine.get(), ChatActivity.class);
        assertEquals("【北京宝马车友会】", title(chat.get()));
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.iv_lobby_chat_data).getVisibility());

        leave(chat);
        // Restarting the groups screen reloads it, and the left club is gone.
        mine.pause().stop().restart();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("【山东宝马车友会】"), titles(list, R.id.tv_search_title));

        // With the backend gone a refresh fails and keeps the stored groups; the next test starts a new backend.
        serverDown();
        mine.get().onRefresh();
        waitFor(() -> "请求失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stored());
        assertEquals(List.of("【山东宝马车友会】"), titles(list, R.id.tv_search_title));
    }

    /** Leaves the chat's group from its settings screen; the chat then closes itself when it comes back. */
    private void leave(ActivityController<ChatActivity> chat) throws Exception {
        // The group id is the targetId query parameter of the chat intent's data URI.
        int id = Integer.parseInt(chat.get().getIntent().getData().getQueryParameter("targetId"));
        click(chat.get(), R.id.iv_lobby_chat_data);
        GroupSettingActivity settings = next(chat.get(), GroupSettingActivity.class).get();
        click(settings, R.id.iv_group_setting_exit);
        assertEquals("是否退出该群！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_content1)).getText().toString());
        clickDialog(R.id.tv_ordinary_confirm);
        // Settings finish only after the leave request completes.
        waitFor(settings::isFinishing);
        CarWarehouseDao dao = new CarWarehouseDao(app);
        // The club must be gone from local storage and from the server's member list.
        assertNull(dao.findById(id));
        dao.closeDB();
        JSONArray users = new JSONObject(post("chat/query.do", "ch_id", "" + id)).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) assertNotEquals(me, users.getJSONObject(i).getInt("us_id"));
        chat.pause().stop().restart();
        // The chat screen ends itself on restart because its group was left.
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void groupMembersOpenTheirProfilesAndLeavingUnmarksTheClub() throws Exception {
        int friend = account("13900080010", "女"), other = account("13900080013", "女");
        join(friend, club("山东"));
        join(other, club("山东"));
        me = account("13900080011", "男");
        // The other account sends me a friend request, which me then accepts.
        post("friend/audit_add.do", "us_id1", "" + friend, "us_id2", "" + me, "au_infor", "hi", "au_name", "");
        int au = new JSONObject(post("friend/show.do", "us_id", "" + me)).getJSONArray("audit").getJSONObject(0).getInt("au_id");
        post("friend/audit_update.do", "au_id", "" + au, "au_infor", "", "fr_nickname", "");
        MainActivity main = cars("13900080011", "宝马");
        // Polls until the accepted friend is stored locally.
        waitFor(() -> { FriendDao f = new FriendDao(app); int n = f.find().size(); f.closeDB(); return n == 1; });
        ActivityController<GroupSearchActivity> search = bmwClubs(main);
        row(clubs(search.get()), 0).findViewById(R.id.iv_search_state).performClick();
        ActivityController<ChatActivity> chat = next(search.get(), ChatActivity.class);
        click(chat.get(), R.id.iv_lobby_chat_data);
        GroupSettingActivity settings = next(chat.get(), GroupSettingActivity.class).get();
        ListView members = settings.findViewById(R.id.lv_group_setting_listView);
        waitFor(() -> members.getAdapter().getCount() == 3);
        // Members are listed in join order, with me, who joined last, in the final row.
        assertEquals(List.of("车友0010", "车友0013", "车友0011"), titles(members, R.id.tv_riders_group_name));
        // A friend opens LobbyFriendDataActivity, a non-friend opens LobbyNoFriendDataActivity
        // with their id and type 2, and the user themself opens PersonalActivity.
        members.performItemClick(row(members, 0), 0, 0);
        assertEquals(LobbyFriendDataActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        members.performItemClick(row(members, 1), 1, 0);
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals(LobbyNoFriendDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + other, profile.getStringExtra("id"));
        assertEquals("2", profile.getStringExtra("type"));
        members.performItemClick(row(members, 2), 2, 0);
        assertEquals(PersonalActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.finish();

        leave(chat);
        // After leaving, the restarted search screen marks the club joinable again and counts the
        // remaining 2 members.
        search.pause().stop().restart();
        waitFor(() -> clubs(search.get()).getAdapter().getCount() == 1
                && icon(row(clubs(search.get()), 0), R.id.iv_search_state) == R.drawable.group_join);
        assertEquals(" 2 人 ", text(row(clubs(search.get()), 0), R.id.tv_search_people));
    }
}
