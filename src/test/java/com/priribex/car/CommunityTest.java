/*
 * Tests the community tab end to end against the test backend. Each test registers and logs in a
 * new user through the login screen, seeds posts by form POSTs straight to the backend, then
 * drives MainActivity's community pager, its feed fragments and the details, reply, publish and My
 * Community screens, idling the main looper until network answers land. logInAs sets mainCtrl and
 * main, and community sets dynamic; the other helpers read these, so they must run in that order.
 * A lost connection is simulated in two ways: clearing the active network info, which the app sees
 * before it sends anything, or swapping OkHttpUtils' client for one whose requests throw.
 */
package com.priribex.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.priribex.car.db.PraiseDao;
import com.priribex.car.entity.sql.PraiseEntity;
import com.priribex.car.fragment.DynamicBelleFragment;
import com.priribex.car.fragment.DynamicCommentFragment;
import com.priribex.car.fragment.DynamicFragment;
import com.priribex.car.fragment.DynamicQuestionsFragment;
import com.priribex.car.fragment.MyCommunityBeautyFragment;
import com.priribex.car.fragment.MyCommunityCommentFragment;
import com.priribex.car.fragment.MyCommunityQuestionFragment;
import com.priribex.car.ui.Community.MyCommunityActivity;
import com.priribex.car.ui.Community.MyDynamicActivity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.Dynamic.DynamicCommentActivity;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.ui.login.LoginActivity;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community tab: feeds, details and replies, praise, against the backend stand-in. */
public class CommunityTest extends AppTestCase {

    /**
     * Controller of the MainActivity that logInAs reaches. It is kept so back can take
     * MainActivity through the covered and uncovered states after another screen finishes.
     */
    ActivityController<MainActivity> mainCtrl;
    MainActivity main;
    /**
     * Assigned inside community's wait condition once the tab has attached its DynamicFragment;
     * page searches this fragment's child fragments, so it is only valid after community has run.
     */
    DynamicFragment dynamic;

    /** Registers and logs in through LoginActivity; answers the new user's id. */
    int logInAs(String phone) throws Exception {
        // The nickname is the prefix plus the phone's digits from index 7 on, so "13900090001"
        // gives "车友0001", the nickname that the review feed test reads back; every account shares
        // the password "pass123".
        register(phone, "pass123", "车友" + phone.substring(7), "男");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pass, "pass123");
        click(login, R.id.tv_login_submit);
        // Uses go rather than follow so the MainActivity controller is kept in mainCtrl for later
        // calls to back.
        mainCtrl = go(login, MainActivity.class);
        main = mainCtrl.get();
        // The id comes from the user entity App stored on login, and tests pass it as us_id so
        // that seeded posts belong to this user.
        return App.getApp().getUserEntity().get_id();
    }

    /** MainActivity's community tab (动态), on its page. */
    void community(int page) {
        ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildAt(2).performClick();
        // The assignment inside the lambda stores the fragment as a side effect, and waitFor idles
        // the looper between checks until the tab switch above has attached it.
        waitFor(() -> (dynamic = find(main.getSupportFragmentManager().getFragments(), DynamicFragment.class)) != null);
        ((ViewPager) main.findViewById(R.id.vp_dynamic_viewPager)).setCurrentItem(page);
        // A condition that is true at once makes waitFor idle the main looper exactly once, so the
        // page change and whatever it posts run before the caller reads views.
        waitFor(() -> true);
    }

    /** The next activity started from this one, brought up with the controller kept. */
    static <T extends Activity> ActivityController<T> go(Activity from, Class<T> expected) {
        // A one-slot array lets the lambda keep the intent it polls for, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Unlike follow, this takes
        // whatever started first, and a wrong activity fails the name check below instead of being
        // waited past.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup drives the new activity through create, start, post-create, resume and visible, so
        // its views and first loads exist when the test continues.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Back to an activity that another one covered (restart() starts it too). */
    static <T extends Activity> T back(ActivityController<T> c) {
        // Tests use this to run the path the covered activity takes on return. For example,
        // aDeletedPost expects the feed to reload there, while pagesToTheEnd expects it to keep
        // its 12 rows.
        return c.pause().stop().restart().resume().get();
    }

    /**
     * Returns the first fragment of the class, or null when there is none; callers wrap it in
     * waitFor because pager pages attach only after the looper runs.
     */
    static <T> T find(List<Fragment> fragments, Class<T> c) {
        for (Fragment f : fragments) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    <T> T page(Class<T> c) {
        // Feed pages live in DynamicFragment's child fragment manager, not in MainActivity's.
        return find(dynamic.getChildFragmentManager().getFragments(), c);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
     * Unwrapping it counts only data rows, so a count of 10 means ten posts, without any banner
     * header or footer.
     */
    static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh row from its current data, so rows
        // that are off screen or not laid out can still be read.
        return rows(lv).getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void toast(String expected) {
        // Only the latest toast is compared, so an earlier identical toast still matches. This is
        // why tests call ShadowToast.reset before waiting for a message that may already have been
        // shown.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int icon(View row, int id) {
        // Index 0 of getCompoundDrawables is the left drawable; the shadow records the resource id
        // it was inflated from, which is compared with the R.drawable ids.
        return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    static void scrollToEnd(ListView lv, AbsListView.OnScrollListener l) {
        // lv.getCount counts header and footer views too, unlike rows, so this selects the very
        // last child, a footer if there is one.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // setSelection reports no scroll state, so the idle state is delivered to the fragment's
        // listener by hand; pagesToTheEnd relies on this call to trigger the next page load.
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the step with the app's requests failing as a dropped connection fails them. */
    static void dropped(Runnable step) throws Exception {
        // mClient is a private field of the OkHttpUtils singleton and is read and written by
        // reflection.
        Field client = OkHttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        OkHttpClient c = (OkHttpClient) client.get(OkHttpUtils.getInstance());
        // newBuilder keeps the client's existing settings and adds an interceptor that throws an
        // IOException, so every request made during the step fails without reaching the backend.
        client.set(OkHttpUtils.getInstance(), c.newBuilder().addInterceptor(chain -> {
            throw new IOException("connection dropped");
        }).build());
        try {
            step.run();
        } finally {
            // Restored in finally, so the rest of the test gets the working client even when the
            // step throws.
            client.set(OkHttpUtils.getInstance(), c);
        }
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /**
     * Scrolls a feed of 12 rows to its end through a failed load, leaves for My Community and comes back
     * (no reload), and meets the end again.
     */
    void pagesToTheEnd(ListView lv, AbsListView.OnScrollListener l) throws Exception {
        // The first page holds 10 rows; with 12 seeded posts, the second page holds the remaining
        // 2.
        waitFor(() -> rows(lv).getCount() == 10);
        // The load-more triggered by this scroll fails, and the expected toast reports the
        // failure.
        dropped(() -> scrollToEnd(lv, l));
        toast("请求失败,请稍后重试");
        // Scrolling again retries. Reaching exactly 12 rows shows that the failed attempt neither
        // marked the list as ended nor skipped a page.
        scrollToEnd(lv, l);
        waitFor(() -> rows(lv).getCount() == 12);
        // Leaving for My Community and returning through back must keep the loaded rows: the final
        // count of 12 would drop back to 10 if the return reloaded the first page.
        click(main, R.id.civ_dynamic_icon);
        go(main, MyCommunityActivity.class);
        back(mainCtrl);
        // Cleared so that the wait below matches a new end-of-list toast and not an earlier toast.
        ShadowToast.reset();
        scrollToEnd(lv, l);
        toast("小叽咕也是有底线的！");
        assertEquals(12, rows(lv).getCount());
    }

    @Test
    public void reviewFeedShowsBannersRowsAndLoadsMoreToTheEnd() throws Exception {
        int me = logInAs("13900090001");
        // Twelve posts numbered 1 to 12; the feed shows the newest first, so row 0 reads "第12条"
        // and, after paging, row 11 reads "第1条".
        for (int i = 1; i <= 12; i++) post("news/add.do", "us_id", "" + me, "ne_content", "第" + i + "条");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        waitFor(() -> rows(lv).getCount() == 10);
        assertEquals("第12条", text(row(lv, 0), R.id.tv_dynamic_item_1_content));
        assertEquals("车友0001", text(row(lv, 0), R.id.tv_dynamic_item_1_nickname));
        // idleFor advances the looper clock, so the banner carousel's timed work runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ViewPager banners = main.findViewById(R.id.vp_dynamic_item_viewpager);
        assertTrue(banners.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After 15 more seconds of auto-advancing, at most 3 children may remain, which checks
        // that carousel pages do not pile up in the pager.
        assertTrue(banners.getChildCount() <= 3);

        // The fragment is passed where a scroll listener is expected, so it implements
        // OnScrollListener, and it is also refreshed directly below.
        DynamicCommentFragment f = page(DynamicCommentFragment.class);
        pagesToTheEnd(lv, f);
        assertEquals("第1条", text(row(lv, 11), R.id.tv_dynamic_item_1_content));

        post("news/add.do", "us_id", "" + me, "ne_content", "新的一条");
        // Calling onRefresh directly stands for a pull. The refresh replaces the list with the
        // first page: 10 rows, with the new post on top.
        f.onRefresh();
        waitFor(() -> rows(lv).getCount() == 10 && text(row(lv, 0), R.id.tv_dynamic_item_1_content).equals("新的一条"));
    }

    @Test
    public void beautyAndQuestionFeedsLoadMoreToTheEnd() throws Exception {
        int me = logInAs("13900090014");
        for (int i = 1; i <= 12; i++) post("beauty/add.do", "us_id", "" + me, "be_content", "美图" + i);
        // Questions are seeded with a title and an empty body.
        for (int i = 1; i <= 12; i++) post("problem/add.do", "us_id", "" + me, "pb_title", "问题" + i, "pb_content", "");
        // Page 1 of the community pager is the beauty feed.
        community(1);
        pagesToTheEnd(main.findViewById(R.id.lv_dynamic_belle_listView), page(DynamicBelleFragment.class));
        ((ViewPager) main.findViewById(R.id.vp_dynamic_viewPager)).setCurrentItem(3);
        // The questions list exists only after the pager has built page 3, so the test waits for
        // it before paging that list.
        waitFor(() -> main.findViewById(R.id.lv_questions_listView) != null);
        pagesToTheEnd(main.findViewById(R.id.lv_questions_listView), page(DynamicQuestionsFragment.class));
    }

    @Test
    public void theFeedCarouselsStopWithTheScreen() throws Exception {
        // No posts are seeded, because only the banner carousels are checked.
        logInAs("13900090003");
        community(1);
        int[] lists = {R.id.lv_dynamic_comment_listView, R.id.lv_dynamic_belle_listView, R.id.lv_dynamic_message_listView};
        ViewPager[] banners = new ViewPager[lists.length];
        // Each feed has its own banner pager inside its list, so the search starts from each list
        // rather than from the activity.
        for (int i = 0; i < lists.length; i++) banners[i] = main.findViewById(lists[i]).findViewById(R.id.vp_dynamic_item_viewpager);
        // The positions are read after the screen is destroyed; 10 seconds later they must be
        // unchanged, showing that each carousel's auto-advance stopped with the screen.
        mainCtrl.pause().stop().destroy();
        int[] shown = new int[lists.length];
        for (int i = 0; i < lists.length; i++) shown[i] = banners[i].getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int i = 0; i < lists.length; i++) assertEquals(shown[i], banners[i].getCurrentItem());
    }

    @Test
    public void theOtherFeedsShowTheirRowsAndOfflineShowsRetry() throws Exception {
        int me = logInAs("13900090002");
        post("beauty/add.do", "us_id", "" + me, "be_content", "美女一号");
        post("problem/add.do", "us_id", "" + me, "pb_title", "怎么换机油", "pb_content", "求教");
        // The current network info is kept so it can be restored; setting the active info to null
        // makes the app see no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Opened offline, the review feed shows its retry layout and a no-network toast.
        community(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_dynamic_comment_netLayout).getVisibility());
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // Restoring the network does not reload anything by itself: the beauty page, built beside
        // page 0, also loaded offline and still shows its retry layout.
        shadowOf(cm).setActiveNetworkInfo(net);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_dynamic_belle_netLayout).getVisibility());
        // The retry text of each feed starts its load again.
        main.findViewById(R.id.tv_dynamic_comment_net).performClick();
        main.findViewById(R.id.tv_dynamic_belle_net).performClick();
        waitFor(() -> main.findViewById(R.id.rl_dynamic_comment_netLayout).getVisibility() == View.GONE);

        ListView belle = main.findViewById(R.id.lv_dynamic_belle_listView);
        waitFor(() -> rows(belle).getCount() == 1);
        assertEquals("美女一号", text(row(belle, 0), R.id.tv_dynamic_item_1_content));
        ((ViewPager) main.findViewById(R.id.vp_dynamic_viewPager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.lv_questions_listView) != null);
        ListView news = main.findViewById(R.id.lv_dynamic_message_listView);
        ListView questions = main.findViewById(R.id.lv_questions_listView);
        // No news was seeded, yet the news list has 3 rows, so these rows come from the backend's
        // own data.
        waitFor(() -> rows(news).getCount() == 3);
        assertEquals("雨天安全驾驶要点", text(row(news, 0), R.id.tv_dynamic_item_2_title));
        waitFor(() -> rows(questions).getCount() == 1);
        assertEquals("怎么换机油", text(row(questions, 0), R.id.tv_dynamic_item_3_issue));
    }

    /** Opens the post of a feed row's own layout and answers the details list once loaded. */
    ActivityController<DynamicDetailsActivity> open(Runnable click) {
        // go reads the intent started from main, even when the click comes from a list inside a
        // fragment.
        click.run();
        ActivityController<DynamicDetailsActivity> c = go(main, DynamicDetailsActivity.class);
        ListView dl = c.get().findViewById(R.id.lv_dynamic_d_listView);
        // Row 0 of the details list is the post itself and any rows after it are replies, so more
        // than zero rows means the post has loaded.
        waitFor(() -> rows(dl).getCount() > 0);
        return c;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lv_dynamic_d_listView);
    }

    @Test
    public void detailsOfEachKindShowThePostAndItsReplies() throws Exception {
        int me = logInAs("13900090004");
        post("news/add.do", "us_id", "" + me, "ne_content", "点评正文");
        // Each reply points at id 1, the id the test expects the post of that kind just added to
        // carry.
        post("reply/nereplyadd.do", "us_id", "" + me, "np_content", "回复一", "ne_id", "1");
        post("beauty/add.do", "us_id", "" + me, "be_content", "美女正文");
        post("reply/bereplyadd.do", "us_id", "" + me, "bp_content", "回复二", "be_id", "1");
        post("problem/add.do", "us_id", "" + me, "pb_title", "问题标题", "pb_content", "");
        post("reply/pbreplyadd.do", "us_id", "" + me, "pp_content", "回复四", "pb_id", "1");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        waitFor(() -> rows(lv).getCount() == 1);
        ListView dl = list(open(() -> row(lv, 0).findViewById(R.id.rl_layout).performClick()).get());
        assertEquals("点评正文", text(row(dl, 0), R.id.tv_dynamic_details_1_content));
        assertEquals("回复一", text(row(dl, 1), R.id.tv_details_comment_content));

        ListView bl = main.findViewById(R.id.lv_dynamic_belle_listView);
        waitFor(() -> rows(bl).getCount() == 1);
        dl = list(open(() -> row(bl, 0).findViewById(R.id.rl_layout).performClick()).get());
        assertEquals("美女正文", text(row(dl, 0), R.id.tv_dynamic_details_1_content));
        assertEquals("回复二", text(row(dl, 1), R.id.tv_details_comment_content));

        ((ViewPager) main.findViewById(R.id.vp_dynamic_viewPager)).setCurrentItem(3);
        waitFor(() -> main.findViewById(R.id.lv_questions_listView) != null);
        ListView news = main.findViewById(R.id.lv_dynamic_message_listView);
        ListView ql = main.findViewById(R.id.lv_questions_listView);
        waitFor(() -> rows(news).getCount() == 3 && rows(ql).getCount() == 1);
        // Position 1 of the news list opens the news item that row(news, 0) shows, so
        // performItemClick counts one header before the data rows; the questions list below is
        // clicked at position 0.
        dl = list(open(() -> news.performItemClick(null, 1, 0)).get());
        assertEquals("雨天安全驾驶要点", text(row(dl, 0), R.id.tv_dynamic_details_2_title));
        // Two rows, the first being the news item itself.
        assertEquals(2, rows(dl).getCount());
        dl = list(open(() -> ql.performItemClick(null, 0, 0)).get());
        assertEquals("问题标题", text(row(dl, 0), R.id.tv_dynamic_details_3_issue));
        assertEquals("回复四", text(row(dl, 1), R.id.tv_details_comment_content));
    }

    @Test
    public void aDeletedPostSaysSoGoesBackAndItsFeedReloads() throws Exception {
        int me = logInAs("13900090005");
        post("news/add.do", "us_id", "" + me, "ne_content", "将被删除");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        waitFor(() -> rows(lv).getCount() == 1);
        // The row is built before the post is deleted, so its click opens a post that no longer
        // exists.
        View r = row(lv, 0);
        post("news/del.do", "ne_id", "1");
        r.findViewById(R.id.rl_layout).performClick();
        ActivityController<DynamicDetailsActivity> c = go(main, DynamicDetailsActivity.class);
        toast("该信息已被删除！");
        // Details close themselves after the toast, and back then returns to a feed that reloads
        // empty.
        assertTrue(c.get().isFinishing());
        back(mainCtrl);
        waitFor(() -> rows(lv).getCount() == 0);
    }

    @Test
    public void detailsOpenedOfflineLoadOnASwipeOnceOnline() throws Exception {
        int me = logInAs("13900090013");
        post("news/add.do", "us_id", "" + me, "ne_content", "离线打开");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        waitFor(() -> rows(lv).getCount() == 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // Going offline only after the feed has loaded means just the details screen meets no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(lv, 0).findViewById(R.id.rl_layout).performClick();
        DynamicDetailsActivity d = go(main, DynamicDetailsActivity.class).get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_dynamic_d_netLayout).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        ((SwipeRefreshLayout) d.findViewById(R.id.srl_dynamic_d_swipe)).setRefreshing(true);
        d.onRefresh();
        waitFor(() -> rows(list(d)).getCount() == 1);
        assertEquals("离线打开", text(row(list(d), 0), R.id.tv_dynamic_details_1_content));
    }

    @Test
    public void aReplyNeedsTextAndThenShowsInTheDetails() throws Exception {
        int me = logInAs("13900090006");
        post("news/add.do", "us_id", "" + me, "ne_content", "求回复");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        waitFor(() -> rows(lv).getCount() == 1);
        ActivityController<DynamicDetailsActivity> d = open(() -> row(lv, 0).findViewById(R.id.rl_layout).performClick());
        // This layout opens the reply screen from the details.
        click(d.get(), R.id.rl_dynamic_d_layout1);
        DynamicCommentActivity c = go(d.get(), DynamicCommentActivity.class).get();
        // Submitting with empty text gives a toast and keeps the screen open.
        click(c, R.id.tv_comment_issue);
        toast("没有内容的评论不能为空哦亲！");
        type(c, R.id.et_comment_content, "说得好");
        click(c, R.id.tv_comment_issue);
        toast("评论成功");
        assertTrue(c.isFinishing());
        // Back on the details, the new reply appears as row 1 and the post's comment count in row
        // 0 reads "1".
        ListView dl = list(back(d));
        waitFor(() -> rows(dl).getCount() == 2);
        assertEquals("说得好", text(row(dl, 1), R.id.tv_details_comment_content));
        assertEquals("1", text(row(dl, 0), R.id.tv_dynamic_details_1_comment));
    }

    /** Praises the first row of a feed and checks the count and the praised icon in the list and the details. */
    void praise(ListView lv, String showall, String give, int type) throws Exception {
        int fab = R.id.tv_dynamic_item_1_fabulous;
        waitFor(() -> rows(lv).getCount() == 1);
        // Before any tap, the row shows the not-praised icon.
        assertEquals(R.drawable.dynamic_fabulous_n, icon(row(lv, 0), fab));
        View tapped = row(lv, 0).findViewById(fab);
        // Two taps on the same view before any answer arrives: a count of 1 afterwards shows the
        // second tap did not add another praise.
        tapped.performClick();
        tapped.performClick();
        waitFor(() -> text(row(lv, 0), fab).equals("1"));
        assertEquals(R.drawable.dynamic_fabulous_y, icon(row(lv, 0), fab));
        // A third tap on a freshly built row of the now-praised post; the backend count checked
        // below must still be 1.
        row(lv, 0).findViewById(fab).performClick();
        waitFor(() -> true);
        // give names the praise-count field in the showall JSON (ne_give for reviews, be_give for
        // beauty posts).
        assertEquals(1, json(post(showall, "page", "1")).getJSONArray("result").getJSONObject(0).getInt(give));
        PraiseDao dao = new PraiseDao(app);
        // The app also records praises locally; exactly one record is expected, with the caller's
        // type (1 review, 2 beauty) and post id 1.
        List<PraiseEntity> praises = dao.find(App.getApp().getUserEntity().get_id());
        dao.closeDB();
        assertEquals(1, praises.size());
        assertEquals(type, praises.get(0).getType());
        assertEquals(1, praises.get(0).getPasteId());
        // The details screen shows the same count and the praised icon.
        ListView dl = list(open(() -> row(lv, 0).findViewById(R.id.rl_layout).performClick()).get());
        assertEquals("1", text(row(dl, 0), R.id.tv_dynamic_details_1_fabulous));
        assertEquals(R.drawable.dynamic_fabulous_y, icon(row(dl, 0), R.id.tv_dynamic_details_1_fabulous));
    }

    @Test
    public void praisingAReviewCountsOnceAndShowsPraised() throws Exception {
        // The post is seeded under us_id 1 before the tester logs in, so the tester praises
        // someone else's post.
        post("news/add.do", "us_id", "1", "ne_content", "点赞我");
        logInAs("13900090007");
        community(0);
        praise(main.findViewById(R.id.lv_dynamic_comment_listView), "news/showall.do", "ne_give", 1);
    }

    @Test
    public void praisingABeautyPostCountsOnceAndShowsPraised() throws Exception {
        post("beauty/add.do", "us_id", "1", "be_content", "也点赞我");
        logInAs("13900090008");
        community(1);
        praise(main.findViewById(R.id.lv_dynamic_belle_listView), "beauty/showall.do", "be_give", 2);
    }

    @Test
    public void aPraisedRowReboundBeforeTheAnswerKeepsThePraiseOnItsPost() throws Exception {
        post("news/add.do", "us_id", "1", "ne_content", "旧的");
        post("news/add.do", "us_id", "1", "ne_content", "新的");
        logInAs("13900090020");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        int fab = R.id.tv_dynamic_item_1_fabulous;
        waitFor(() -> rows(lv).getCount() == 2);
        // Row 0 shows the newer post, "新的", the second one added.
        View r = row(lv, 0);
        r.findViewById(fab).performClick();
        // The tapped view is rebound to position 1 as a convertView, the way a scrolling list
        // reuses a row before the praise answer comes back.
        rows(lv).getView(1, r, lv);
        waitFor(() -> text(row(lv, 0), fab).equals("1"));
        // The reused view now shows the older post's count of 0, while a fresh row 0 shows 1, and
        // the local record keeps post id 2: the praise stays with the post that was tapped.
        assertEquals("0", text(r, fab));
        PraiseDao dao = new PraiseDao(app);
        List<PraiseEntity> praises = dao.find(App.getApp().getUserEntity().get_id());
        dao.closeDB();
        assertEquals(2, praises.get(0).getPasteId());
    }

    /** Takes a photo for the slot through BaseActivity's picker (camera). */
    static void photo(Activity a, int slot) {
        click(a, slot);
        // Item 0 of the picker dialog is taken as the camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = startedForResult(a);
        // The result carries a 60x60 bitmap under "data", the shape of a camera thumbnail result.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void publishingAReviewWithAPhotoAndABeautyPostShowsThemInTheirFeeds() throws Exception {
        logInAs("13900090009");
        community(0);
        ListView lv = main.findViewById(R.id.lv_dynamic_comment_listView);
        click(main, R.id.iv_dynamic_add);
        MyDynamicActivity p = go(main, MyDynamicActivity.class).get();
        // Publishing with neither text nor photo is refused with a toast.
        click(p, R.id.Dynamic_publish);
        toast("请添加文字或者添加图片");
        try {
            photo(p, R.id.Dynamic_phone);
            // After the first photo, only the next slot is revealed.
            assertEquals(View.VISIBLE, p.findViewById(R.id.Dynamic_phone1).getVisibility());
            assertEquals(View.GONE, p.findViewById(R.id.Dynamic_phone2).getVisibility());
            // The second photo waits until slot 1 has been laid out.
            waitFor(() -> p.findViewById(R.id.Dynamic_phone1).getWidth() > 0);
            photo(p, R.id.Dynamic_phone1);
            // A long press on the second photo plus a confirm removes it, which is why the backend
            // ends with one photo.
            p.findViewById(R.id.Dynamic_phone1).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
            type(p, R.id.Dynamic_Text, "新车提回家");
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();
            // A publish attempt while offline must not finish the screen; the next one, online,
            // succeeds.
            shadowOf(cm).setActiveNetworkInfo(null);
            click(p, R.id.Dynamic_publish);
            shadowOf(cm).setActiveNetworkInfo(net);
            click(p, R.id.Dynamic_publish);
            toast("发布成功");
            assertTrue(p.isFinishing());
        } finally {
            // Photos are written under a relative sdcard/phone directory, and the finally block
            // removes it whether the test passes or fails; listFiles gives null when the directory
            // is absent.
            File[] photos = new File("sdcard/phone").listFiles();
            for (File f : photos == null ? new File[0] : photos) f.delete();
            new File("sdcard/phone").delete();
            new File("sdcard").delete();
        }
        JSONObject item = json(post("news/showall.do", "page", "1")).getJSONArray("result").getJSONObject(0);
        // Two photos taken minus one removed leaves exactly 1 on the published review.
        assertEquals(1, item.getJSONObject("img").getJSONArray("photo").length());
        back(mainCtrl);
        waitFor(() -> rows(lv).getCount() == 1);
        assertEquals("新车提回家", text(row(lv, 0), R.id.tv_dynamic_item_1_content));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.gv_dynamic_item_1_gridView).getVisibility());

        ((ViewPager) main.findViewById(R.id.vp_dynamic_viewPager)).setCurrentItem(1);
        // With page 1 showing, the same add button publishes a beauty post, which then appears in
        // the beauty feed.
        click(main, R.id.iv_dynamic_add);
        MyDynamicActivity b = go(main, MyDynamicActivity.class).get();
        type(b, R.id.Dynamic_Text, "香车一张");
        click(b, R.id.Dynamic_publish);
        // The beauty publish is awaited by the screen finishing rather than by a toast.
        waitFor(b::isFinishing);
        back(mainCtrl);
        ListView bl = main.findViewById(R.id.lv_dynamic_belle_listView);
        waitFor(() -> rows(bl).getCount() == 1);
        assertEquals("香车一张", text(row(bl, 0), R.id.tv_dynamic_item_1_content));
    }

    @Test
    public void questionSearchFindsHitsOrNoneAndAskPublishesTheTypedTitle() throws Exception {
        int me = logInAs("13900090010");
        post("problem/add.do", "us_id", "" + me, "pb_title", "刹车异响", "pb_content", "");
        post("problem/add.do", "us_id", "" + me, "pb_title", "空调不凉", "pb_content", "");
        community(3);
        waitFor(() -> main.findViewById(R.id.lv_questions_listView) != null);
        ListView ql = main.findViewById(R.id.lv_questions_listView);
        ListView found = main.findViewById(R.id.lv_questions_findListView);
        waitFor(() -> rows(ql).getCount() == 2);
        // An empty query is refused with a toast.
        click(main, R.id.tv_questions_search);
        toast("搜索条件不能为空");
        // "刹车" matches one of the two seeded titles; hits show in a separate list while the
        // pull-to-refresh list is hidden.
        type(main, R.id.et_questions_content, "刹车");
        click(main, R.id.tv_questions_search);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.srl_questions_swipe).getVisibility());
        assertEquals(1, rows(found).getCount());
        assertEquals("刹车异响", text(row(found, 0), R.id.tv_dynamic_item_3_issue));

        // A query with no hits gives a toast and switches back to the main list. The trailing
        // space matters: the ask screen below receives "轮胎", trimmed.
        type(main, R.id.et_questions_content, "轮胎 ");
        click(main, R.id.tv_questions_search);
        toast("抱歉！小叽咕未找到该信息！");
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.srl_questions_swipe).getVisibility());

        click(main, R.id.tv_questions_ask);
        MyDynamicActivity p = go(main, MyDynamicActivity.class).get();
        // Asking clears the search field and carries the query over as the question title.
        assertEquals("", ((TextView) main.findViewById(R.id.et_questions_content)).getText().toString());
        // The question form hides this part of the publish screen.
        assertEquals(View.GONE, p.findViewById(R.id.Dynamic_ll).getVisibility());
        assertEquals("轮胎", text(p, R.id.Dynamic_title));
        // A title of only a space is refused, just as an empty title would be.
        type(p, R.id.Dynamic_title, " ");
        click(p, R.id.Dynamic_publish);
        toast("标题不能为！");
        type(p, R.id.Dynamic_title, "轮胎多久换");
        click(p, R.id.Dynamic_publish);
        toast("发布成功");
        back(mainCtrl);
        // The new question joins the two seeded ones, newest first.
        waitFor(() -> rows(ql).getCount() == 3);
        assertEquals("轮胎多久换", text(row(ql, 0), R.id.tv_dynamic_item_3_issue));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first row of a My Community tab, once its list has the given size. */
    static View mine(Fragment f, int size) {
        // A tab's view exists only once the pager has built it.
        waitFor(() -> f.getView() != null);
        // All three My Community tabs use this same recycler id.
        RecyclerView rv = f.getView().findViewById(R.id.my_community_question_recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == size);
        // A fixed 1000x2000 measure and layout make the RecyclerView create its view holders;
        // without them findViewHolderForAdapterPosition returns null. A size of 0 returns null and
        // skips the lookup.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return size == 0 ? null : rv.findViewHolderForAdapterPosition(0).itemView;
    }

    ActivityController<MyCommunityActivity> myCommunity(String phone) throws Exception {
        int me = logInAs(phone);
        post("news/add.do", "us_id", "" + me, "ne_content", "我的点评");
        post("beauty/add.do", "us_id", "" + me, "be_content", "我的美图");
        post("problem/add.do", "us_id", "" + me, "pb_title", "我的问题", "pb_content", "");
        // A review by user 1 is added so the tests can check that My Community lists only the
        // tester's own posts.
        post("news/add.do", "us_id", "1", "ne_content", "别人的点评");
        community(0);
        click(main, R.id.civ_dynamic_icon);
        return go(main, MyCommunityActivity.class);
    }

    @Test
    public void myCommunityListsMyOwnPostsInThreeTabsAndOpensThem() throws Exception {
        MyCommunityActivity mc = myCommunity("13900090011").get();
        List<Fragment> tabs = mc.getSupportFragmentManager().getFragments();
        assertEquals("我的点评", text(mine(find(tabs, MyCommunityCommentFragment.class), 1), R.id.tv_my_community_item_1_content));
        assertEquals("我的美图", text(mine(find(tabs, MyCommunityBeautyFragment.class), 1), R.id.tv_my_community_item_1_content));
        ((ViewPager) mc.findViewById(R.id.vp_my_community_viewPager)).setCurrentItem(2);
        waitFor(() -> find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class) != null);
        View q = mine(find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class), 1);
        assertEquals("我的问题", text(q, R.id.tv_my_community_item_2_question));
        // The details link of a question opens DynamicDetailsActivity from My Community, not from
        // main.
        q.findViewById(R.id.tv_my_community_item_2_details).performClick();
        DynamicDetailsActivity d = go(mc, DynamicDetailsActivity.class).get();
        waitFor(() -> rows(list(d)).getCount() == 1);
        assertEquals("我的问题", text(row(list(d), 0), R.id.tv_dynamic_details_3_issue));
    }

    /** Long-presses a row and confirms the dialog. */
    static void longPressAndConfirm(View row) {
        RecyclerView rv = (RecyclerView) row.getParent();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, 5 px inside the row; idling a second with the finger still
        // down lets the long-press timeout fire and the confirm dialog open.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ordinary_confirm).performClick();
    }

    /** A pull on the layout: its spinner on, then its listener (the end of the pull's animation). */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private, and setRefreshing alone does not call the listener, so it is read
        // by reflection and called directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Lays the list out tall enough for all its rows. */
    static void layOut(RecyclerView rv) {
        // A height of 20000 lays out every row, so holders like position 10 can be looked up
        // afterwards.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
    }

    /** Drags the list up by a finger and lets it come to rest. */
    static void dragToEnd(RecyclerView rv) {
        layOut(rv);
        long t = SystemClock.uptimeMillis();
        // Down at y 900, move to y 500 over 300 ms, then up: a 400 px upward drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 500, 500, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 500, 0));
        // Two seconds of looper time let the fling settle and the scroll listener request the next
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void myQuestionsOpenedOfflineComeWithAPullAndPageOnFromThere() throws Exception {
        int me = logInAs("13900090013");
        for (int i = 1; i <= 12; i++) post("problem/add.do", "us_id", "" + me, "pb_title", "问题" + i, "pb_content", "");
        community(0);
        click(main, R.id.civ_dynamic_icon);
        MyCommunityActivity mc = go(main, MyCommunityActivity.class).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // Going offline before tab 2 is selected means its first load meets no network and shows
        // the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ViewPager) mc.findViewById(R.id.vp_my_community_viewPager)).setCurrentItem(2);
        waitFor(() -> find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class) != null);
        Fragment questions = find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class);
        toast("网络不可用");
        shadowOf(cm).setActiveNetworkInfo(net);
        SwipeRefreshLayout swipe = questions.getView().findViewById(R.id.my_community_question_swipe);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // The pull loads the first page of 10, and the spinner is off once it arrives.
        mine(questions, 10);
        assertFalse(swipe.isRefreshing());
        RecyclerView rv = questions.getView().findViewById(R.id.my_community_question_recyclerView);
        // The first load-more fails; the second drag below retries and reaches 12.
        dropped(() -> dragToEnd(rv));
        toast("请求失败,请稍后重试");
        dragToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        layOut(rv);
        ShadowToast.reset();
        // Rows are newest first, so position 10 of 12 is "问题2".
        longPressAndConfirm(rv.findViewHolderForAdapterPosition(10).itemView);
        toast("删除成功");
        // After the delete, the list reloads to a first page of 10, and the next drag loads the
        // single remaining row, 11 in all.
        mine(questions, 10);
        dragToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // 11 questions remain, so page 2 holds only "问题1", which confirms the deleted one was
        // "问题2".
        assertEquals("问题1", json(post("problem/showall.do", "page", "2")).getJSONArray("result").getJSONObject(0).getString("pb_title"));
    }

    @Test
    public void aLongPressDeletesMyReviewOrMyQuestion() throws Exception {
        MyCommunityActivity mc = myCommunity("13900090012").get();
        Fragment reviews = find(mc.getSupportFragmentManager().getFragments(), MyCommunityCommentFragment.class);
        longPressAndConfirm(mine(reviews, 1));
        toast("删除成功");
        mine(reviews, 0);
        // One review remains on the backend: user 1's, which My Community never listed.
        assertEquals(1, json(post("news/showall.do", "page", "1")).getJSONArray("result").length());
        ((ViewPager) mc.findViewById(R.id.vp_my_community_viewPager)).setCurrentItem(2);
        waitFor(() -> find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class) != null);
        Fragment questions = find(mc.getSupportFragmentManager().getFragments(), MyCommunityQuestionFragment.class);
        ShadowToast.reset();
        longPressAndConfirm(mine(questions, 1));
        toast("删除成功");
        mine(questions, 0);
        // With the tester's only question deleted, no questions remain.
        assertEquals(0, json(post("problem/showall.do", "page", "1")).getJSONArray("result").length());
    }
}
