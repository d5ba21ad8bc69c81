/*
 * Robolectric tests that drive the friend features through the app's real activities while seeding
 * accounts, requests and friendships by calling the server directly with post(). Each test follows
 * the same order: it creates users and their friendship state over HTTP, logs in through
 * LoginActivity with main(), opens the friend tab with tab(), then clicks through the screens.
 * Results are checked against rendered rows, the local DAO tables and the server's own lists. The
 * tests share the OkHttpUtils client, the main looper, the SQLite tables behind the DAOs, and the
 * latest toast and dialog held by Robolectric's shadows, so helpers wait for requests and idle the
 * looper before asserting. Started activities are taken from the previous activity's shadow and
 * built by hand, because Robolectric never launches them itself.
 */
package com.priribex.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.priribex.car.db.AddFriendDao;
import com.priribex.car.db.FriendDao;
import com.priribex.car.db.InfoNumDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.fragment.FriendFragment;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.chat.ChatActivity;
import com.priribex.car.ui.chat.LobbyAddFriendActivity;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.chat.LobbyNoFriendDataActivity;
import com.priribex.car.ui.chat.ReportActivity;
import com.priribex.car.ui.chat.ReportDescribeActivity;
import com.priribex.car.ui.friend.AddFriendsActivity;
import com.priribex.car.ui.friend.NewFriendActivity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend jobs, from MainActivity's friend tab and the screens it leads to, against the backend stand-in. */
public class FriendTest extends AppTestCase {
    /**
     * One password for every account: main() types it as plain text into the login screen, while
     * user() sends its MD5 to the login endpoint.
     */
    private static final String PASS = "pass11";

    // ---- setting up beside the screens ----

    /** Registers an account and answers its user id. */
    private static int user(String phone, String nickname) throws Exception {
        // Logs in over HTTP right after registering only to read the new account's us_id from the
        // result object.
        register(phone, PASS, nickname, "男");
        // The endpoint is given the MD5 hex digest of PASS rather than PASS itself, so both login
        // paths must agree on that hashing.
        return new JSONObject(post("users/login.do", "us_phone", phone, "us_pass", StringUtil.getStringMD5(PASS)))
                .getJSONObject("result").getInt("us_id");
    }

    /** a asks b; b accepts unless bCallsA is null. Each side keeps the remark given for the other. */
    private static int ask(int a, int b, String aCallsB, String bCallsA) throws Exception {
        // Sends a request from a to b, carrying the greeting "我是" followed by a's numeric id, plus
        // a's remark for b as au_name.
        post("friend/audit_add.do", "us_id1", "" + a, "us_id2", "" + b, "au_infor", "我是" + a, "au_name", aCallsB);
        // Takes entry 0 of b's audit list, so this depends on the server listing b's newest
        // request first; acceptingARequestWithARemarkMakesAFriend sends three requests to the same
        // user in turn.
        int au = new JSONObject(post("friend/show.do", "us_id", "" + b)).getJSONArray("audit").getJSONObject(0).getInt("au_id");
        // An empty bCallsA still accepts, with an empty remark, and null leaves the request
        // pending; the au_id is returned so callers can delete the request or match it later.
        if (bCallsA != null) post("friend/audit_update.do", "au_id", "" + au, "fr_nickname", bCallsA);
        return au;
    }

    /** The server's friend list of a user: "nickname=remark;" each. */
    private static String friendsOf(int id) throws Exception {
        // friend_lookid answers the user's friends as the "result" array; the order of the output
        // string follows that array.
        JSONArray a = new JSONObject(post("friend/friend_lookid.do", "us_id", "" + id)).getJSONArray("result");
        StringBuilder s = new StringBuilder();
        // Each friend becomes "nickname=remark;", and an empty remark gives "name=;", so an
        // accepted friend without a remark and one with a remark read as "小C=;小A=阿A;".
        for (int i = 0; i < a.length(); i++) {
            s.append(a.getJSONObject(i).getString("us_nickname")).append('=').append(a.getJSONObject(i).getString("fr_nickname")).append(';');
        }
        return s.toString();
    }

    /**
     * Reads the local friend row for a user id with a fresh FriendDao and closes it, so no
     * database handle stays open between checks; deletingAFriendEndsTheFriendshipOnBothSides
     * expects null once the row is gone.
     */
    private static FriendEntity stored(int id) {
        FriendDao dao = new FriendDao(RuntimeEnvironment.getApplication());
        FriendEntity f = dao.findById(id);
        dao.closeDB();
        return f;
    }

    /**
     * Counts every locally stored friend; main() polls this to learn when the friend list fetched
     * after login has been saved.
     */
    private static int storedCount() {
        FriendDao dao = new FriendDao(RuntimeEnvironment.getApplication());
        int n = dao.find().size();
        dao.closeDB();
        return n;
    }

    /**
     * With no active network info, connectivity checks in the app see no network for the rest of
     * the test, even though the server is still reachable.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    // ---- driving the screens ----

    /** Lets simulated time pass, so layout passes and animations run. */
    private static void frames() {
        // Runs every main-looper task due within 500 ms of simulated time, which gives posted
        // layout and animation work a chance to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits until no request is under way and every answer has been handed to its callback. */
    private static void quiet() {
        // The dispatcher belongs to the shared OkHttpUtils client that the screens use, so its
        // counts cover their requests.
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Both counts must be zero: a call can sit queued before it starts running.
        waitFor(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        // Response callbacks are posted to the main looper, so it is idled only after the network
        // is quiet; idling first would miss callbacks that had not yet been posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // Robolectric removes each intent it hands out from getNextStartedActivity, so every
        // started intent can be taken only once; tests that read it again themselves must not call
        // open() for the same start.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Building from the captured intent passes its extras, such as "id", to the new activity,
        // and setup() carries it through create, start and resume.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Back to an activity that another one covered. */
    private static <T extends Activity> T back(ActivityController<T> c) {
        // Running restart and resume calls the covered screen's onRestart and onResume, which is
        // where it reloads after the screen on top finishes; tests rely on this to see updated
        // lists and badges.
        return c.pause().stop().restart().resume().get();
    }

    /** Logs in through LoginActivity; MainActivity is up once it has stored the friends it fetched. */
    private static ActivityController<MainActivity> main(String phone, int friends) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pass, PASS);
        // Submitting logs in through the app's own code, so it fetches and stores the friend list
        // the way a real login does.
        click(login, R.id.tv_login_submit);
        ActivityController<MainActivity> main = open(login, MainActivity.class);
        // The count must equal exactly the number of accepted friendships, so callers pass that
        // number; with a different number this wait never succeeds.
        waitFor(() -> storedCount() == friends);
        return main;
    }

    /**
     * Selects the fourth button (index 3) of the main radio group, waits until a FriendFragment is
     * attached and has a view, then lets layout run. Calling it again re-clicks the tab and
     * answers the fragment found.
     */
    private static FriendFragment tab(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(3).performClick();
        FriendFragment[] tab = new FriendFragment[1];
        waitFor(() -> (tab[0] = (FriendFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FriendFragment).findFirst().orElse(null)) != null && tab[0].getView() != null);
        frames();
        return tab[0];
    }

    /**
     * The adapter of this list also counts the header row at position 0, so a list with n friends
     * has n + 1 items.
     */
    private static ListView list(FriendFragment tab) {
        return tab.getView().findViewById(R.id.lv_friends_listView);
    }

    /** Each row's letter header ("-" when hidden) and name. */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        // Starting at the header count skips the header row, which has no name or letter fields.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so reading does not depend
            // on which rows are on screen.
            View row = list.getAdapter().getView(i, null, list), title = row.findViewById(R.id.tv_friend_list_title);
            // A hidden section letter is written as "-", so "BBob1 -Bob2" means the second entry
            // shares the B section with the first.
            s.append(title.getVisibility() == View.VISIBLE ? ((TextView) title).getText() : "-")
                    .append(text(row, R.id.tv_friend_list_name)).append(' ');
        }
        return s.toString().trim();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the list down: what the layout's listener gets once a pull is let go (its spinner animation
     * hands over to it, and Robolectric draws no frames to end that animation).
     */
    private static void pull(FriendFragment tab) throws Exception {
        // The field name is the one used inside the support library's SwipeRefreshLayout;
        // getDeclaredField throws NoSuchFieldException if that private field is not there.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(tab.getView().findViewById(R.id.srl_friends_swipe))).onRefresh();
    }

    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at the same y and at x = 5, so they land in the same spot of a
        // narrow view such as the side bar.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The up event comes 10 ms after the down, like a short tap; frames() then lets any scroll
        // it started settle.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        frames();
    }

    /** Opens the profile of the friend in the given list row. */
    private static ActivityController<LobbyFriendDataActivity> profile(MainActivity main, FriendFragment tab, int row) {
        ListView list = list(tab);
        // Position and id are both the row index, and the index counts the header, so row 1 is the
        // first friend under it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return open(main, LobbyFriendDataActivity.class);
    }

    /** The "more" popup's view while it shows, else null. */
    private static View popup(LobbyFriendDataActivity a) throws Exception {
        // Reads the screen's private popup field, because the popup's content is not part of the
        // activity's view tree.
        Field f = LobbyFriendDataActivity.class.getDeclaredField("mPopupWindow");
        f.setAccessible(true);
        PopupWindow p = (PopupWindow) f.get(a);
        // Null both before the popup has ever been built and after it has been dismissed.
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** Friend tab → find people → the search typed and looked up. */
    private static AddFriendsActivity findPeople(MainActivity main, String text) {
        // Goes through tab() each time, so the friend tab is selected even if main is showing
        // another tab.
        tab(main).getView().findViewById(R.id.iv_friends_add).performClick();
        AddFriendsActivity add = open(main, AddFriendsActivity.class).get();
        frames();
        // Lets whatever requests the screen sends as it opens finish before the search is typed;
        // findPeopleAfterTheListFailedFindsNoOne depends on this order, with the server down while
        // the screen opens.
        quiet();
        search(add, text);
        return add;
    }

    private static void search(AddFriendsActivity add, String text) {
        type(add, R.id.addFriends_query_text, text);
        click(add, R.id.addFriends_lookup);
    }

    private static View person(AddFriendsActivity add, int position) {
        RecyclerView rv = add.findViewById(R.id.Friends_recyclerView);
        // Rows of a RecyclerView exist only after measure and layout, so an exact 1000×2000 size
        // is forced; positions outside what fits would make findViewHolderForAdapterPosition
        // return null and the call below fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog dialog() {
        // Robolectric keeps the most recently created dialog even after it is dismissed, so the
        // assertion checks that it is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String toast() {
        // The latest toast remains set until ShadowToast.reset(), so a test that expects a second
        // toast resets first; otherwise this would answer the earlier text at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- 1. friend list ----

    @Test
    public void friendListIsSortedByPinyinWithHeadersAndTheSideBarJumps() throws Exception {
        int me = user("13700000101", "老王");
        // Accepted with an empty remark on my side, so this friend is listed under the server
        // nickname.
        ask(user("13700000102", "张三"), me, "老王", "");
        ask(me, user("13700000103", "李四"), "阿强", "");
        ask(user("13700000104", "王五"), me, "", "");
        ask(user("13700000105", "赵六"), me, "", "");
        // Six Latin names join four Chinese ones, which is why main() waits for exactly 10 stored
        // friends.
        for (int i = 1; i <= 6; i++) ask(user("1370000011" + i, "Bob" + i), me, "", "");
        FriendFragment tab = tab(main("13700000101", 10).get());
        ListView list = list(tab);
        // Latin names sort under their first letter next to the pinyin sections, and only the
        // first row of each section shows its letter: one Z header covers the last two rows.
        assertEquals("A阿强 BBob1 -Bob2 -Bob3 -Bob4 -Bob5 -Bob6 W王五 Z张三 -赵六", rows(list));

        View bar = tab.getView().findViewById(R.id.sbv_friends_bar);
        // The bar is split into 28 equal slots, and 26.5/28 is the middle of slot 26; the last
        // section is in view when the list's last row is visible.
        touch(bar, bar.getHeight() * 26.5f / 28); // "Z"
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // 0.5/28 is the middle of the first slot, which scrolls back to the header at position 0.
        touch(bar, bar.getHeight() * 0.5f / 28); // "↑"
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void aFriendWithoutANameStillLetsTheNextOneShowItsHeader() throws Exception {
        int me = user("13700000141", "老王");
        // An empty nickname with an empty remark gives a row without a name.
        ask(user("13700000142", ""), me, "", "");
        ask(user("13700000143", "Bob"), me, "", "");
        FriendFragment tab = tab(main("13700000141", 2).get());
        ListView list = list(tab);
        assertTrue(rows(list).endsWith("BBob"));
        tab.onTouchLetterChanged("B");
        // Position 2 counts the header at 0 and the nameless friend at 1, so selecting B lands on
        // the named friend even though the row above has no letter.
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void pullingRefreshesFromTheServerOrOfflineShowsTheStoredList() throws Exception {
        int me = user("13700000121", "老王");
        ask(user("13700000122", "张三"), me, "", "");
        FriendFragment tab = tab(main("13700000121", 1).get());
        ListView list = list(tab);
        assertEquals("Z张三", rows(list));

        ask(user("13700000123", "李四"), me, "", "");
        pull(tab);
        // Three items are the header plus two friends, which shows the pull fetched the friend
        // added on the server.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("L李四 Z张三", rows(list));
        // The refresh also saves to the local table, so storedCount follows the server.
        assertEquals(2, storedCount());

        ask(user("13700000124", "王五"), me, "", "");
        // A third friend now exists on the server, but the refresh fails, and the list is expected
        // to keep the two friends it had.
        serverDown();
        pull(tab);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("L李四 Z张三", rows(list));
        offline();
        pull(tab);
        // Asserted without waiting: with no network the pull shows the stored list and, as this
        // expects, leaves it unchanged.
        assertEquals("L李四 Z张三", rows(list));
    }

    @Test
    public void noFriendsShowsThePrompt() throws Exception {
        user("13700000131", "老王");
        FriendFragment tab = tab(main("13700000131", 0).get());
        View prompt = tab.getView().findViewById(R.id.tv_friends_prompt);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        // Only the header row remains when there are no friends.
        assertEquals(1, list(tab).getAdapter().getCount());
    }

    // ---- 2. find people ----

    @Test
    public void findPeopleFiltersAndOpensTheRightProfile() throws Exception {
        int me = user("13700000201", "老王");
        int stranger = user("13700000202", "阿飞甲");
        int friend = user("13700000203", "阿飞乙");
        ask(friend, me, "", "");
        MainActivity main = main("13700000201", 1).get();
        // The search text matches both nicknames, and the assertions below expect them in the
        // order they were registered.
        AddFriendsActivity add = findPeople(main, "阿飞");
        assertEquals("阿飞甲", text(person(add, 0), R.id.Friends_nickname));
        assertEquals("阿飞乙", text(person(add, 1), R.id.Friends_nickname));

        person(add, 1).performClick();
        // The click starts the profile at once, so the intent is read directly with no wait.
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(LobbyFriendDataActivity.class.getName(), next.getComponent().getClassName());
        // The id extra is a string holding the user id, not an int.
        assertEquals("" + friend, next.getStringExtra("id"));
        person(add, 0).performClick();
        next = shadowOf(add).getNextStartedActivity();
        assertEquals(LobbyNoFriendDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("" + stranger, next.getStringExtra("id"));

        // Searching my own phone number finds my account, and clicking it opens my own personal
        // screen rather than a profile.
        search(add, "13700000201");
        person(add, 0).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findPeopleWithoutMatchOrTextSaysSo() throws Exception {
        user("13700000211", "老王");
        AddFriendsActivity add = findPeople(main("13700000211", 0).get(), "没有这个人");
        assertEquals(View.VISIBLE, add.findViewById(R.id.Friends_notFoundView).getVisibility());
        click(add, R.id.addFriends_cancel);
        // Cancel clears the search text and removes the result adapter rather than emptying it.
        assertEquals("", text(add, R.id.addFriends_query_text));
        assertNull(((RecyclerView) add.findViewById(R.id.Friends_recyclerView)).getAdapter());
        click(add, R.id.addFriends_lookup);
        // Looking up with empty text gives this toast, matched exactly, trailing apostrophe
        // included.
        assertEquals("跪请您朋友的大名'", toast());
    }

    @Test
    public void findPeopleAfterTheListFailedFindsNoOne() throws Exception {
        user("13700000221", "老王");
        MainActivity main = main("13700000221", 0).get();
        // The server is down before findPeople opens the screen, so even my own nickname finds no
        // match.
        serverDown();
        AddFriendsActivity add = findPeople(main, "老王");
        assertEquals(View.VISIBLE, add.findViewById(R.id.Friends_notFoundView).getVisibility());
    }

    // ---- 3. friend requests ----

    /** Find people → the stranger's profile → the request screen, with the remark typed. */
    private static LobbyAddFriendActivity requestScreen(String myPhone, String name, String remark) {
        // Logs in with 0 stored friends, so the caller must not be friends with anyone yet; the
        // first search result is taken as the person to ask.
        AddFriendsActivity add = findPeople(main(myPhone, 0).get(), name);
        person(add, 0).performClick();
        LobbyNoFriendDataActivity profile = open(add, LobbyNoFriendDataActivity.class).get();
        // The profile loads the nickname from the server, so the test waits for it before tapping
        // add.
        waitFor(() -> text(profile, R.id.tv_no_friend_nickName).equals(name));
        click(profile, R.id.tv_no_friend_add);
        LobbyAddFriendActivity send = open(profile, LobbyAddFriendActivity.class).get();
        // The remark field starts as the other person's nickname, and the greeting starts as "我是"
        // plus my own nickname, unlike ask(), which uses the id.
        assertEquals(name, text(send, R.id.et_friend_add_notes));
        assertEquals("我是老王", text(send, R.id.et_friend_add_info));
        type(send, R.id.et_friend_add_notes, remark);
        return send;
    }

    @Test
    public void sendingAFriendRequestReachesTheOtherSide() throws Exception {
        int me = user("13700000301", "老王");
        int other = user("13700000302", "小李");
        // Clears the other user's birthday on the server; the age field on the request screen is
        // then expected to be empty.
        post("users/update.do", "us_id", "" + other, "us_birthday", "");
        LobbyAddFriendActivity send = requestScreen("13700000301", "小李", "小李子");
        assertEquals("", text(send, R.id.tv_friend_add_age));
        click(send, R.id.tv_friend_add_btn);
        assertEquals("好友请求发送成功！", toast());
        // The screen finishes right after the toast.
        assertTrue(send.isFinishing());
        JSONObject audit = new JSONObject(post("friend/show.do", "us_id", "" + other)).getJSONArray("audit").getJSONObject(0);
        assertEquals(me, audit.getInt("us_id1"));
        assertEquals("我是老王", audit.getString("au_infor"));
        // The server keeps the typed remark as au_name and the greeting as au_infor, with me as
        // us_id1.
        assertEquals("小李子", audit.getString("au_name"));
    }

    @Test
    public void askingSomeoneWhoAlreadyAskedAcceptsTheirRequest() throws Exception {
        int me = user("13700000311", "老王");
        int other = user("13700000312", "小李");
        // The other user already asked me, with the remark "王哥", and the request is left pending.
        ask(other, me, "王哥", null);
        LobbyAddFriendActivity send = requestScreen("13700000311", "小李", "小李子");
        click(send, R.id.tv_friend_add_btn);
        waitFor(send::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("小李=小李子;", friendsOf(me));
        assertEquals("老王=王哥;", friendsOf(other));
        // The app-wide refresh flag is left set after this accept.
        assertTrue(App.getApp().isRefresh());
    }

    // ---- 4. requests inbox ----

    private static ActivityController<NewFriendActivity> inbox(MainActivity main) {
        // Row 0 of the friend list is the header, and its ll_friends_layout1 part opens the
        // request inbox.
        ListView list = list(tab(main));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_friends_layout1).performClick();
        ActivityController<NewFriendActivity> c = open(main, NewFriendActivity.class);
        ListView requests = c.get().findViewById(R.id.dlv_friend_new_listView);
        // The request list gets its adapter only once loading is done, so the test waits for it
        // before reading rows.
        waitFor(() -> requests.getAdapter() != null);
        return c;
    }

    /** Each request row: "name:label". */
    private static String requests(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(text(row, R.id.tv_friend_add_new_nickName)).append(':')
                    .append(text(row, R.id.tv_friend_add_new_type)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void acceptingARequestWithARemarkMakesAFriend() throws Exception {
        int me = user("13700000401", "老王");
        int b = user("13700000402", "小B"), c = user("13700000403", "小C"), d = user("13700000404", "小D");
        // My own request to B stays pending.
        ask(me, b, "", null);
        // C's request to me is accepted, making C my only friend, hence the 1 passed to main().
        ask(c, me, "", "");
        // D's request to me is deleted on side 2, the receiving side, so it must not appear in my
        // inbox.
        post("friend/del.do", "au_id", "" + ask(d, me, "", null), "au_del2", "1");
        int a = user("13700000405", "小A");
        // A's request is sent last, so it should head the inbox.
        ask(a, me, "王哥", null);
        ActivityController<MainActivity> main = main("13700000401", 1);
        NewFriendActivity inbox = inbox(main.get()).get();
        ListView list = inbox.findViewById(R.id.dlv_friend_new_listView);
        // Newest first: A's pending request shows its action label, C's accepted one shows the
        // accepted label, and my own request to B shows the waiting label; D is hidden.
        assertEquals("小A:同意 小C:已同意 小B:等待验证", requests(list));
        assertEquals("我是" + a, text(list.getAdapter().getView(0, null, list), R.id.tv_friend_add_note));

        View row = list.getAdapter().getView(0, null, list);
        // Tapping the action label opens the remark dialog, filled with the requester's nickname.
        row.findViewById(R.id.tv_friend_add_new_type).performClick();
        Dialog notes = dialog();
        assertEquals("小A", ((EditText) notes.findViewById(R.id.et_notes_content)).getText().toString());
        ((EditText) notes.findViewById(R.id.et_notes_content)).setText("阿A");
        notes.findViewById(R.id.tv_notes_confirm).performClick();
        assertFalse(notes.isShowing());
        // After the accept, the row's label changes to the accepted one once the server answers.
        waitFor(() -> requests(list).startsWith("小A:已同意"));
        assertEquals("小C=;小A=阿A;", friendsOf(me));
        // The second row is already accepted, so tapping its label opens no new dialog and the
        // latest dialog stays the same object; the old row is passed back in as convertView.
        list.getAdapter().getView(1, row, list).findViewById(R.id.tv_friend_add_new_type).performClick();
        assertSame(notes, ShadowDialog.getLatestDialog());

        click(inbox, R.id.iv_friend_new_back);
        // Back on MainActivity, the friend tab reloads and lists A by its new remark under A, with
        // C under X.
        back(main);
        ListView friends = list(tab(main.get()));
        waitFor(() -> rows(friends).equals("A阿A X小C"));
    }

    @Test
    public void deletingARequestRemovesItOnMySideOnly() throws Exception {
        int me = user("13700000411", "老王");
        int b = user("13700000412", "小B");
        int au = ask(me, b, "", null);
        NewFriendActivity inbox = inbox(main("13700000411", 0).get()).get();
        ListView list = inbox.findViewById(R.id.dlv_friend_new_listView);
        assertEquals("小B:等待验证", requests(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_friend_add_new_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        JSONObject theirs = new JSONObject(post("friend/show.do", "us_id", "" + b)).getJSONArray("audit").getJSONObject(0);
        assertEquals(au, theirs.getInt("au_id"));
        // The other side still sees the request with the same au_id: only au_del1 is 1, and
        // au_del2 stays 0.
        assertEquals(1, theirs.getInt("au_del1"));
        assertEquals(0, theirs.getInt("au_del2"));
    }

    @Test
    public void theRequestBadgeClearsOnceTheInboxIsSeen() throws Exception {
        user("13700000421", "老王");
        // Saves a count of 2 new requests before login, so the header badge reads it when the tab
        // is built.
        InfoNumDao dao = new InfoNumDao(app);
        InfoNumEntity count = new InfoNumEntity();
        count.setAdd_friend(2);
        dao.add(count);
        dao.closeDB();
        ActivityController<MainActivity> main = main("13700000421", 0);
        ListView list = list(tab(main.get()));
        // Item 0 is the list's header view itself, so this badge reference stays the live view
        // after the activity comes back.
        TextView badge = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_friends_head_hint);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        inbox(main.get());
        back(main);
        // Opening the inbox and coming back hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void offlineTheInboxShowsTheStoredRequests() throws Exception {
        int me = user("13700000431", "老王");
        ask(user("13700000432", "小B"), me, "", null);
        // The request is still pending, so the friend table stays empty and main() waits for 0.
        ActivityController<MainActivity> main = main("13700000431", 0);
        NewFriendActivity inbox = inbox(main.get()).get();
        click(inbox, R.id.iv_friend_new_back);
        AddFriendDao dao = new AddFriendDao(app);
        // Opening the inbox online stored the one received request locally.
        assertEquals(1, dao.find().size());
        dao.closeDB();
        offline();
        // The earlier open() took the first start intent, so this second open from the same
        // MainActivity finds the new one.
        ListView list = inbox(main.get()).get().findViewById(R.id.dlv_friend_new_listView);
        // With no network, the inbox shows the stored request with its action label and a toast.
        assertEquals("小B:同意", requests(list));
        assertEquals("网络不可用", toast());
    }

    // ---- 5. friend profile ----

    private static LobbyFriendDataActivity friendProfile(String myPhone, int friends) throws Exception {
        MainActivity main = main(myPhone, friends).get();
        // Row 1 is the first friend under the header; callers have exactly one friend.
        return profile(main, tab(main), 1).get();
    }

    @Test
    public void profileShowsTheStoredFriendAndRefreshesItsCars() throws Exception {
        int me = user("13700000501", "老王");
        int f = user("13700000502", "小张");
        ask(f, me, "", "张哥");
        post("users/update.do", "us_id", "" + f, "us_birthday", "");
        MainActivity main = main("13700000501", 1).get();
        FriendEntity old = stored(f);
        // Puts an outdated car proof in the local row, so a profile built only from stored data
        // would show it.
        old.setCar_prove("旧认证");
        FriendDao dao = new FriendDao(app);
        dao.upDate(old);
        dao.closeDB();
        LobbyFriendDataActivity profile = profile(main, tab(main), 1).get();
        // The title shows my remark, and the nickname appears in parentheses below it.
        assertEquals("张哥", text(profile, R.id.tv_friend_nickName));
        assertEquals("(小张)", text(profile, R.id.tv_friend_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_friend_name).getVisibility());
        assertEquals("", text(profile, R.id.tv_friend_age));
        // The stored value is replaced once the server answers with this friend's cars, so the
        // wait covers that request.
        waitFor(() -> text(profile, R.id.tv_friend_prove).equals("认证车辆: 未认证"));

        click(profile, R.id.tv_friend_more);
        assertTrue(popup(profile) != null);
        // Tapping the popup's outer layout dismisses it.
        popup(profile).findViewById(R.id.rl_more_popup).performClick();
        assertNull(popup(profile));
    }

    @Test
    public void editingTheRemarkSavesItEverywhere() throws Exception {
        int me = user("13700000511", "老王");
        int f = user("13700000512", "小张");
        ask(f, me, "", "张哥");
        LobbyFriendDataActivity profile = friendProfile("13700000511", 1);
        click(profile, R.id.tv_friend_more);
        // The second popup button opens the remark dialog, filled with the current remark.
        popup(profile).findViewById(R.id.tv_more_btn2).performClick();
        Dialog notes = dialog();
        EditText field = notes.findViewById(R.id.et_notes_content);
        assertEquals("张哥", field.getText().toString());
        field.setText("张老板");
        notes.findViewById(R.id.tv_notes_confirm).performClick();
        assertEquals("修改成功！", toast());
        assertEquals("张老板", text(profile, R.id.tv_friend_nickName));
        // The new remark reaches the title, the local friend row and the server, and both the
        // dialog and the popup close.
        assertEquals("张老板", stored(f).getNickName());
        assertEquals("小张=张老板;", friendsOf(me));
        assertFalse(notes.isShowing());
        assertNull(popup(profile));
    }

    @Test
    public void deletingAFriendEndsTheFriendshipOnBothSides() throws Exception {
        int me = user("13700000521", "老王");
        int f = user("13700000522", "小张");
        ask(f, me, "", "");
        ActivityController<MainActivity> main = main("13700000521", 1);
        FriendFragment tab = tab(main.get());
        LobbyFriendDataActivity profile = profile(main.get(), tab, 1).get();
        click(profile, R.id.tv_friend_more);
        // The first popup button asks for confirmation before deleting.
        popup(profile).findViewById(R.id.tv_more_btn1).performClick();
        Dialog sure = dialog();
        sure.findViewById(R.id.tv_ordinary_confirm).performClick();
        waitFor(profile::isFinishing);
        assertFalse(sure.isShowing());
        // Once the profile finishes, the local row is gone and neither user lists the other on the
        // server.
        assertNull(stored(f));
        assertEquals("", friendsOf(me));
        assertEquals("", friendsOf(f));
        back(main);
        // The tab fetched before opening the profile is reused after back(); it shows the prompt
        // and no friend rows.
        View prompt = tab.getView().findViewById(R.id.tv_friends_prompt);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals("", rows(list(tab)));
    }

    @Test
    public void reportingAFriendReturnsToTheProfile() throws Exception {
        int me = user("13700000531", "老王");
        ask(user("13700000532", "小张"), me, "", "");
        MainActivity main = main("13700000531", 1).get();
        ActivityController<LobbyFriendDataActivity> profile = profile(main, tab(main), 1);
        click(profile.get(), R.id.tv_friend_more);
        // The third popup button opens the report screen, and a report reason there opens the
        // describe screen.
        popup(profile.get()).findViewById(R.id.tv_more_btn3).performClick();
        ActivityController<ReportActivity> report = open(profile.get(), ReportActivity.class);
        click(report.get(), R.id.tv_report_content2);
        ReportDescribeActivity describe = open(report.get(), ReportDescribeActivity.class).get();
        type(describe, R.id.et_report_describe_content, "借钱不还");
        click(describe, R.id.tv_report_describe_confirm);
        assertEquals("提交成功", toast());
        assertTrue(describe.isFinishing());
        // The report screen finishes itself when it comes back after the description is sent.
        assertTrue(back(report).isFinishing());
        back(profile);
        assertNull(popup(profile.get()));
        // The profile survives the whole report flow with its popup closed.
        assertFalse(profile.get().isFinishing());
    }

    // ---- 6. private chat ----

    private static ChatActivity chat(Activity from) {
        // Reads the intent directly, since the message button starts the chat at once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(),
                from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void chattingPrivatelyFromEitherProfile() throws Exception {
        int me = user("13700000601", "老王");
        int f = user("13700000602", "小张");
        int stranger = user("13700000603", "小路");
        ask(f, me, "", "张哥");
        LobbyFriendDataActivity profile = friendProfile("13700000601", 1);
        click(profile, R.id.tv_friend_message);
        ChatActivity chat = chat(profile);
        // The chat title for a friend is my remark, and the data icon is hidden.
        assertEquals("张哥", text(chat, R.id.tv_lobby_chat_title));
        assertEquals(View.GONE, chat.findViewById(R.id.iv_lobby_chat_data).getVisibility());
        click(chat, R.id.iv_lobby_chat_back);
        assertTrue(chat.isFinishing());
        UserDao users = new UserDao(app);
        // After leaving the chat, the logged-in user's chat_type is an empty string.
        assertEquals("", users.userLogin().getChat_type());
        users.closeDB();

        // Builds the stranger's profile straight from an intent with the id and type "2", the same
        // extras the error-path test uses.
        Intent intent = new Intent(app, LobbyNoFriendDataActivity.class).putExtra("id", "" + stranger).putExtra("type", "2");
        LobbyNoFriendDataActivity other = Robolectric.buildActivity(LobbyNoFriendDataActivity.class, intent).setup().get();
        waitFor(() -> text(other, R.id.tv_no_friend_nickName).equals("小路"));
        click(other, R.id.tv_no_friend_message);
        ChatActivity strangerChat = chat(other);
        assertEquals("小路", text(strangerChat, R.id.tv_lobby_chat_title));
        assertEquals(View.GONE, strangerChat.findViewById(R.id.iv_lobby_chat_data).getVisibility());
    }

    // ---- error paths ----

    @Test
    public void aProfileTheServerDoesNotKnowOrCannotReachSaysSo() throws Exception {
        // Id 9999 belongs to no registered account, so the profile load fails with a toast.
        Intent intent = new Intent(app, LobbyNoFriendDataActivity.class).putExtra("id", "9999").putExtra("type", "2");
        LobbyNoFriendDataActivity unknown = Robolectric.buildActivity(LobbyNoFriendDataActivity.class, intent).setup().get();
        assertEquals("请求失败,请稍后重试", toast());
        click(unknown, R.id.tv_no_friend_message);
        click(unknown, R.id.tv_no_friend_add);
        click(unknown, R.id.tv_no_friend_report);
        // While the load has failed, none of the message, add or report buttons starts another
        // screen.
        assertNull(shadowOf(unknown).getNextStartedActivity());
        // Resets the latest toast so the next toast() waits for a new one instead of answering
        // this one.
        ShadowToast.reset();
        offline();
        LobbyNoFriendDataActivity off = Robolectric.buildActivity(LobbyNoFriendDataActivity.class, intent).setup().get();
        assertEquals("网络不可用", toast());
        ShadowToast.reset();
        // Offline, the add button repeats the no-network toast and opens nothing.
        click(off, R.id.tv_no_friend_add);
        assertEquals("网络不可用", toast());
        assertNull(shadowOf(off).getNextStartedActivity());
    }
}
