package com.priribex.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priribex.car.db.CarBrandDao;
import com.priribex.car.db.LobbyDao;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.StartActivity;
import com.priribex.car.ui.chat.ChatActivity;
import com.priribex.car.ui.group.GroupSearchActivity;
import com.priribex.car.ui.group.RecommendGroupActivity;
import com.priribex.car.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group tab: regional lobbies, car-brand clubs, my groups, the chat screen, members and leaving. */
public class GroupTest extends AppTestCase {

    private int me;

    /** Registers and logs in through the screens; the group tab (lobbies) is the first one shown. */
    private MainActivity user(String phone, String sex, String... brands) throws Exception {
        register(phone, "pw1234", "车友" + phone.substring(7), sex);
        me = new JSONObject(post("users/login.do", "us_phone", phone, "us_pass", StringUtil.getStringMD5("pw1234")))
                .getJSONObject("result").getInt("us_id");
        for (String b : brands) {
            post("role/add.do", "us_id", "" + me, "ro_brand", b, "ro_name", "X", "ro_license", "鲁A" + phone.substring(6),
                    "ro_engine", "E1", "ro_identify", "V1", "ro_grade", "");
        }
        return logIn(phone, "pw1234");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list, int id) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) t.add(text(row(list, i), id));
        return t;
    }

    /** RongIM opens the conversation through the manifest's rong:// filter, which must lead to ChatActivity. */
    private ChatActivity chat(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        return Robolectric.buildActivity(ChatActivity.class, next[0]).setup().get();
    }

    private static ListView lobbies(Activity main) {
        ListView list = main.findViewById(R.id.lv_group_lobby_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 34);
        return list;
    }

    @Test
    public void lobbiesAreFetchedStoredSearchedAndShownOffline() throws Exception {
        MainActivity main = user("13900080001", "男");
        ListView list = lobbies(main);
        View yunnan = row(list, 25);
        assertEquals("【云南】", text(yunnan, R.id.tv_lobby_title));
        assertEquals(R.drawable.z_yunnan,
                shadowOf(((ImageView) yunnan.findViewById(R.id.iv_lobby_cityImg)).getDrawable()).getCreatedFromResId());
        LobbyDao dao = new LobbyDao(app);
        assertEquals(34, dao.find().size());
        dao.closeDB();

        ListView find = main.findViewById(R.id.lv_group_lobby_find);
        type(main, R.id.et_group_lobby_txt, "北京");
        assertEquals(View.VISIBLE, find.getVisibility());
        assertEquals(List.of("【北京】"), titles(find, R.id.tv_lobby_title));
        type(main, R.id.et_group_lobby_txt, "tw");
        assertTrue(titles(find, R.id.tv_lobby_title).contains("【台湾】"));
        assertFalse(titles(find, R.id.tv_lobby_title).contains("【北京】"));
        click(main, R.id.iv_group_lobby_cancel);
        assertEquals("", ((TextView) main.findViewById(R.id.et_group_lobby_txt)).getText().toString());
        assertEquals(View.GONE, find.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stored = offline.findViewById(R.id.lv_group_lobby_listView);
        assertEquals(34, stored.getAdapter().getCount());
        assertEquals("【山东】", text(row(stored, 0), R.id.tv_lobby_title));
    }

    @Test
    public void joiningALobbyOpensItsChatReopensItAtStartAndBackLeavesIt() throws Exception {
        MainActivity main = user("13900080002", "男");
        row(lobbies(main), 1).findViewById(R.id.iv_lobby_state).performClick();
        ChatActivity chat = chat(main);
        assertEquals("【北京】", ((TextView) chat.findViewById(R.id.tv_lobby_chat_title)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_lobby_chat_data).getVisibility());
        assertEquals(2, new JSONObject(post("chat/before.do", "us_id", "" + me)).getInt("ch_id"));

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ChatActivity again = chat(start);
        assertEquals("【北京】", ((TextView) again.findViewById(R.id.tv_lobby_chat_title)).getText().toString());

        click(again, R.id.iv_lobby_chat_back);
        follow(again, MainActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(new JSONObject(post("chat/before.do", "us_id", "" + me)).getBoolean("status"));
    }

    @Test
    public void carBrandsAreSortedIndexedAndOpenTheirClubsAndTheRecommendedGroups() throws Exception {
        MainActivity main = user("13900080003", "男", "宝马");
        RadioGroup radio = main.findViewById(R.id.rg_group_radio);
        ((RadioButton) radio.getChildAt(1)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.lv_group_public_listView) != null);
        ListView list = main.findViewById(R.id.lv_group_public_listView);
        waitFor(() -> list.getAdapter().getCount() == 13);
        CarBrandDao dao = new CarBrandDao(app);
        assertEquals(12, dao.find().size());
        dao.closeDB();
        View first = row(list, 1);
        assertEquals("奥迪", text(first, R.id.tv_friend_list_name));
        assertEquals("A", text(first, R.id.tv_friend_list_title));
        assertEquals("宝马", text(row(list, 2), R.id.tv_friend_list_name));
        assertEquals("B", text(row(list, 2), R.id.tv_friend_list_title));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.tv_friend_list_title).getVisibility());

        View bar = main.findViewById(R.id.sbv_group_public_bar);
        bar.layout(0, 0, 20, 280);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
        assertEquals(2, list.getSelectedItemPosition());

        list.performItemClick(row(list, 2), 2, 0);
        GroupSearchActivity search = follow(main, GroupSearchActivity.class);
        assertEquals("宝马车友会", ((TextView) search.findViewById(R.id.tv_group_search_name)).getText().toString());

        row(list, 0).performClick();
        RecommendGroupActivity recommend = follow(main, RecommendGroupActivity.class);
        ListView groups = recommend.findViewById(R.id.lv_group_search_listView);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        assertEquals("【山东宝马车友会】", text(row(groups, 0), R.id.tv_search_title));
    }
}
