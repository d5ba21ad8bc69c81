/*
 * Covers the Me tab of MainActivity and the screens its grid tiles open: garage, car selection and
 * deletion, violation query and results, violation reporting, face scoring, the embedded web page
 * and the plain pages. The field main is set by me() and is read by tileClick and tile, so each
 * test that uses a tile calls me() first to register, log in and switch tabs. Seed data is posted
 * straight to the server through addCar or post before any screen is opened. open keeps an
 * ActivityController so a test can later cycle that activity through restart and see it reload.
 * follow returns only the activity it brings up.
 */
package com.priribex.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priribex.car.db.CarDao;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.EndorsementEntity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.fragment.PersonFragment;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.Parking.ReserveActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.ui.personal.SettingActivity;
import com.priribex.car.ui.personal.function.CarportActivity;
import com.priribex.car.ui.personal.function.FaceScoreActivity;
import com.priribex.car.ui.personal.function.QueryActivity;
import com.priribex.car.ui.personal.function.RRCActivity;
import com.priribex.car.ui.personal.function.ViolationActivity;
import com.priribex.car.ui.personal.function.VipActivity;
import com.priribex.car.ui.personal.function.WalletActivity;
import com.priribex.car.ui.personal.function.XMXCActivity;
import com.priribex.car.ui.personal.function.function2.AddCarActivity;
import com.priribex.car.ui.personal.function.function2.CarViolationType;
import com.priribex.car.ui.personal.function.function2.FaceScoreResultActivity;
import com.priribex.car.ui.personal.function.function2.QueryResultActivity;
import com.priribex.car.ui.personal.function.function2.SearchActivity;
import com.priribex.car.ui.personal.person.AddressProvinceActivity;
import com.priribex.car.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab (PersonFragment) and the screens its nine tiles open. */
public class MeTest extends AppTestCase {
    /**
     * Null until me() runs; tileClick reads its grid, and several tests click views on it
     * directly.
     */
    private MainActivity main;

    /** Registers and logs in, then opens the Me tab as a user does: the fifth radio button of MainActivity. */
    private PersonFragment me(String phone) throws Exception {
        // The nickname is "车友" plus the phone from index 7 on, so "13810000001" gives "车友0001",
        // the name the first test expects on the tab.
        register(phone, "secret1", "车友" + phone.substring(7), "男");
        main = logIn(phone, "secret1");
        RadioGroup tabs = main.findViewById(R.id.rg_main_radio);
        ((RadioButton) tabs.getChildAt(4)).setChecked(true);
        // The condition already holds at the first check, so only what waitFor does around that
        // check matters here; the fragment search below needs the tab switch to have taken effect.
        waitFor(() -> true);
        // Other tabs' fragments can also be attached, so only a PersonFragment that is not hidden
        // counts; if there is none the test fails with "no Me tab".
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment && !f.isHidden()) return (PersonFragment) f;
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * Taps the tile at this grid position and returns the activity it starts, which must be of the
     * expected class.
     */
    private <T extends Activity> T tile(int position, Class<T> expected) {
        return follow(tileClick(position), expected);
    }

    private MainActivity tileClick(int position) {
        GridView grid = main.findViewById(R.id.gv_person_gridView);
        // performItemClick needs a row view, so a fresh one is built from the adapter for that
        // position, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return main;
    }

    /** Waits for the activity to start another one and brings that up, keeping its controller for later restarts. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // A one-slot array lets the lambda keep the intent it found, because a captured local
        // variable cannot be reassigned.
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait;
        // getNextStartedActivity takes it off the shadow's queue, so later checks do not see it
        // again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Building from the captured intent keeps its extras, and the returned controller lets a
        // test pause, stop and restart the activity later.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Taps (or long-presses) a row of a RecyclerView the way RecyclerItemClickListener sees a finger. */
    private static void touch(RecyclerView rv, int position, boolean longPress) {
        View row = row(rv, position);
        // The touch point sits 10 pixels inside the row's top-left corner, so both events land on
        // that row.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        // Down and up share this down time so they form one gesture.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper clock by a second between down and up, past the platform's
        // long-press timeout, so the gesture counts as a long press rather than a tap.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(RecyclerView rv, int position) {
        // Rows have no positions until the list is measured and laid out, here at 1000 by 2000
        // pixels; without this, findViewByPosition gives null for rows not yet laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads every row of the local car table through a fresh CarDao and closes it before
     * returning.
     */
    private static List<CarEntity> carTable() {
        CarDao dao = new CarDao(RuntimeEnvironment.getApplication());
        List<CarEntity> cars = dao.find();
        dao.closeDB();
        return cars;
    }

    private static void addCar(String plate, String brand, String engine, String vin) throws Exception {
        // Seeds a car for the logged-in user by posting to role/add.do directly, with no screen
        // involved; the name and grade are always sent empty.
        post("role/add.do", "us_id", userId(), "ro_license", plate, "ro_brand", brand,
                "ro_name", "", "ro_grade", "", "ro_identify", vin, "ro_engine", engine);
    }

    @Test
    public void meTabShowsTheUserAndOpensEveryTile() throws Exception {
        me("13810000001");
        assertEquals("车友0001", ((TextView) main.findViewById(R.id.tv_person_name)).getText().toString());
        // An empty signature gets one of the built-in lines, kept in the local user table.
        String signature = ((TextView) main.findViewById(R.id.tv_person_autograph)).getText().toString();
        UserDao dao = new UserDao(app);
        assertEquals(signature, dao.userLogin().getCharacter());
        dao.closeDB();
        assertTrue(signature.length() > 0);
        main.findViewById(R.id.iv_person_setting).performClick();
        follow(main, SettingActivity.class);
        main.findViewById(R.id.civ_person_icon).performClick();
        follow(main, PersonalActivity.class);
        // Index i is the screen that tile i opens; other tests rely on the same positions: 2 for
        // the garage, 4 for the web page, 6 for face score, 7 for the query and 8 for the
        // violation report.
        Class<?>[] screens = {WalletActivity.class, VipActivity.class, CarportActivity.class, ReserveActivity.class,
                RRCActivity.class, XMXCActivity.class, FaceScoreActivity.class, QueryActivity.class, ViolationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass narrows Class<?> to an Activity subclass to match tile's bound, and it
            // throws if an element is not an Activity.
            tile(i, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void addingACarFromTheGarageListsItAndStoresIt() throws Exception {
        me("13810000002");
        // open rather than follow, so the garage controller is kept for the restart after the add
        // screen closes.
        ActivityController<CarportActivity> garage = open(tileClick(2), CarportActivity.class);
        click(garage.get(), R.id.tv_carport_add);
        AddCarActivity add = follow(garage.get(), AddCarActivity.class);
        // The plate is typed in lower case; the list later shows "皖A·12345", in upper case with a
        // dot after the first two characters.
        type(add, R.id.et_addCar_license, "皖a12345");
        type(add, R.id.et_addCar_brand, "宝马");
        type(add, R.id.et_addCar_name, "X5");
        type(add, R.id.et_addCar_identify, "LBV12345678901234");
        type(add, R.id.et_addCar_engine, "E998877");
        click(add, R.id.tv_addCar_submit);
        // Submitting posts the car, and the add screen finishes once that succeeds; it also starts
        // CarportActivity, which is checked next but not brought up.
        waitFor(add::isFinishing);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(CarportActivity.class.getName(), back.getComponent().getClassName());
        // Instead of the newly started garage, the original one is taken through stop and restart;
        // the wait below shows its list reaching one row after this cycle.
        garage.pause().stop().restart().start().resume();
        RecyclerView rv = garage.get().findViewById(R.id.rv_carport_recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("皖A·12345", text(row, R.id.tv_carportItem_numberPlates));
        assertEquals("宝马", text(row, R.id.tv_carportItem_brand));
        // A car added with an engine number and VIN shows the certified icon, while the cars
        // seeded with both left empty in the deletion test show the uncertified one.
        assertEquals(R.drawable.certified, shadowOf(((ImageView) row.findViewById(R.id.iv_carportItem_certified))
                .getDrawable()).getCreatedFromResId());
        List<CarEntity> cars = carTable();
        assertEquals(1, cars.size());
        assertEquals("E998877", cars.get(0).getRo_engine());
        assertEquals("0", cars.get(0).getRo_certified()); // what the brand clubs' join checks
        // The only car of this user is stored with ro_car 1, which marks it as the profile car.
        assertEquals(1, cars.get(0).getRo_car());
    }

    @Test
    public void addCarRefusesEmptyFieldsAndATakenPlate() throws Exception {
        me("13810000003");
        // The plate is seeded first, so the later submission with the same plate is refused.
        addCar("皖A54321", "奥迪", "", "");
        ActivityController<CarportActivity> garage = open(tileClick(2), CarportActivity.class);
        click(garage.get(), R.id.tv_carport_add);
        AddCarActivity add = follow(garage.get(), AddCarActivity.class);
        type(add, R.id.et_addCar_license, "皖A54321");
        // The brand is still empty, so the refusal comes at once with no request, and the toast is
        // read without waiting.
        click(add, R.id.tv_addCar_submit);
        assertEquals("请输入车牌号和品牌", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_addCar_brand, "大众");
        click(add, R.id.tv_addCar_submit);
        // With both fields filled the request goes out, and the taken plate ends in "添加失败" while
        // the add screen stays open.
        waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void choosingTheProfileCarShowsItOnThePersonalPage() throws Exception {
        me("13810000004");
        addCar("皖A11111", "奥迪", "", "");
        addCar("皖B22222", "奔驰", "E1", "V1");
        main.findViewById(R.id.civ_person_icon).performClick();
        ActivityController<PersonalActivity> personal = open(main, PersonalActivity.class);
        // From the personal page, the car row opens CarportActivity as a chooser rather than as
        // the garage.
        click(personal.get(), R.id.rl_personal_car);
        CarportActivity choose = follow(personal.get(), CarportActivity.class);
        RecyclerView rv = choose.findViewById(R.id.rv_carport_recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // A plain tap on the second row picks it, and the chooser finishes on its own, as the next
        // line waits for.
        touch(rv, 1, false);
        waitFor(choose::isFinishing);
        // Restarting the personal page makes it show the new choice.
        personal.pause().stop().restart().start().resume();
        assertEquals("奔驰", text(personal.get(), R.id.tv_personal_car));
        // After the choice, only the 奔驰 row has ro_car 1 and every other row has 0, so choosing
        // moves the flag instead of adding a second one.
        for (CarEntity car : carTable()) assertEquals("奔驰".equals(car.getRo_brand()) ? 1 : 0, car.getRo_car());
    }

    @Test
    public void longPressingACarDeletesItAfterConfirming() throws Exception {
        me("13810000005");
        addCar("皖A33333", "奥迪", "", "");
        addCar("皖B44444", "奔驰", "", "");
        CarportActivity garage = tile(2, CarportActivity.class);
        RecyclerView rv = garage.findViewById(R.id.rv_carport_recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Row 0 is the first seeded car, added with an empty engine number and VIN, so it shows
        // the uncertified icon.
        assertEquals(R.drawable.uncertified, shadowOf(((ImageView) row(rv, 0).findViewById(R.id.iv_carportItem_certified))
                .getDrawable()).getCreatedFromResId());
        // The long press opens a confirmation dialog rather than deleting at once; the dialog is
        // read as the latest one shown.
        touch(rv, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此车辆吗", ((TextView) dialog.findViewById(R.id.tv_ordinary_content1)).getText().toString());
        dialog.findViewById(R.id.tv_ordinary_confirm).performClick();
        // Confirming removes the row from the list and from the local table, and the remaining car
        // ends with ro_car 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        List<CarEntity> cars = carTable();
        assertEquals(1, cars.size());
        assertEquals("奔驰", cars.get(0).getRo_brand());
        assertEquals(1, cars.get(0).getRo_car());
        // The garage stays open after a delete.
        assertFalse(garage.isFinishing());
    }

    private static String userId() {
        // The user id from the logged-in entity, turned into a string to be sent as a post
        // parameter.
        return "" + App.getApp().getUserEntity().get_id();
    }

    @Test
    public void violationQueryThroughTheCityPickerListsThePlatesRecords() throws Exception {
        me("13810000006");
        addCar("皖A12345", "奥迪", "E123456", "");
        // Seeds one violation for the plate through defy/add.do, with an empty de_infor, so the
        // query further down has one record to return.
        post("defy/add.do", "us_id", userId(), "de_license", "皖A12345", "de_address", "合肥长江路", "de_type", "闯红灯",
                "de_infor", "");
        QueryActivity first = tile(7, QueryActivity.class);
        click(first, R.id.tv_endorsement_query);
        // A query before a city is picked is refused with a toast and no request.
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
        click(first, R.id.rl_est_city);
        AddressProvinceActivity provinces = follow(first, AddressProvinceActivity.class);
        ListView lv = provinces.findViewById(R.id.lv_province_listView);
        // Steps through the adapter items until "安徽" is found, so the test does not depend on
        // where the province sits in the list.
        int anhui = 0;
        while (!"安徽".equals(lv.getAdapter().getItem(anhui))) anhui++;
        lv.performItemClick(lv.getAdapter().getView(anhui, null, lv), anhui, anhui);
        SearchActivity search = follow(provinces, SearchActivity.class);
        // Typing filters the city search list, and its first row must be 合肥.
        type(search, R.id.et_search_content, "合肥");
        View city = row(search.findViewById(R.id.rv_search_recyclerView), 0);
        assertEquals("合肥", text(city, R.id.tv_city_name));
        city.performClick();
        QueryActivity query = follow(search, QueryActivity.class);
        assertEquals("合肥", text(query, R.id.tv_est_cityData));
        // The province shorthand comes from the chosen province and city, so the plate field needs
        // only the rest of the plate.
        assertEquals("皖", text(query, R.id.tv_est_provinceShorthand));
        // For this city the engine field asks for the last 6 digits and the VIN field is disabled,
        // so what is required depends on the city picked.
        assertEquals("需要发动机号后 6 位", ((EditText) query.findViewById(R.id.et_est_engineNo)).getHint().toString());
        assertFalse(query.findViewById(R.id.et_est_VIN).isEnabled());
        // The plate is typed without its first character; the result shows "皖A·12345", with the
        // shorthand in front.
        type(query, R.id.et_est_numberPlates, "A12345");
        type(query, R.id.et_est_engineNo, "123456");
        click(query, R.id.tv_endorsement_query);
        QueryResultActivity result = follow(query, QueryResultActivity.class);
        assertEquals(R.anim.in_from_right, shadowOf(query).getPendingTransitionEnterAnimationResourceId());
        assertEquals("皖A·12345", text(result, R.id.tv_queryResult_hphm));
        ViewGroup rows = result.findViewById(R.id.underline_layout);
        // Exactly one record, the seeded one, with its address, type and the "未处理" state.
        assertEquals(1, rows.getChildCount());
        assertEquals("合肥长江路", text(rows.getChildAt(0), R.id.tx_action_area));
        assertEquals("闯红灯", text(rows.getChildAt(0), R.id.tx_action_act));
        assertEquals("未处理", text(rows.getChildAt(0), R.id.tx_action_handled));
    }

    /** QueryActivity as CityAdapter opens it for a city whose query needs the whole engine number and the VIN's last 4. */
    private static QueryActivity queryIn(String city, String abbr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryActivity.class).putExtra("City_name", city)
                .putExtra("City_code", "1201").putExtra("abbr", abbr).putExtra("Engine", "1").putExtra("Engineno", "0")
                .putExtra("Classa", "1").putExtra("Classno", "4");
        return Robolectric.buildActivity(QueryActivity.class, intent).setup().get();
    }

    /**
     * Every call overwrites all three fields, and typing "" clears one, so no value carries over
     * from the previous call; each refusal must start no activity.
     */
    private static void query(QueryActivity q, String plate, String engine, String vin, String toast) {
        type(q, R.id.et_est_numberPlates, plate);
        type(q, R.id.et_est_engineNo, engine);
        type(q, R.id.et_est_VIN, vin);
        click(q, R.id.tv_endorsement_query);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(q).getNextStartedActivity());
    }

    @Test
    public void violationQueryChecksItsFieldsAndShowsTheServersErrors() throws Exception {
        me("13810000007");
        addCar("皖B12345", "奥迪", "E123456", "VIN9876");
        QueryActivity q = queryIn("合肥", "皖");
        assertEquals("需要全部发动机号", ((EditText) q.findViewById(R.id.et_est_engineNo)).getHint().toString());
        assertEquals("需要车架号后 4 位", ((EditText) q.findViewById(R.id.et_est_VIN)).getHint().toString());
        query(q, "", "", "", "车牌号不能为空");
        // Five characters after the shorthand is too short; the six-character "B12345" passes this
        // check later on.
        query(q, "B1234", "", "", "车牌号长度不正确");
        query(q, "B-1234", "", "", "车牌号中含有其他字符");
        // The character checks come before the empty-field checks: "E12-" is refused for its dash
        // while the VIN is still empty.
        query(q, "B12345", "E12-", "", "发动机号中含有其他字符");
        query(q, "B12345", "E123456", "98_6", "车架号中含有其他字符");
        // With valid characters in the other fields, an empty engine number is refused, then an
        // empty VIN on the next line.
        query(q, "B12345", "", "9876", "发动机号不能为空");
        query(q, "B12345", "E123456", "", "车架号不能为空");
        // These fields pass every local check, so the toasts from here on are the server's
        // answers: an unknown plate on this line, and a known plate with a wrong engine number on
        // the next.
        query(q, "C12345", "E123456", "9876", "车辆信息不存在");
        query(q, "B12345", "E000000", "9876", "车辆信息错误,请确认输入的信息正确");
        // The same valid fields in a screen opened with abbr "A" in place of the province
        // character end with the parameter-format message.
        query(queryIn("合肥", "A"), "B12345", "E123456", "9876", "传递参数的格式不正确");
    }

    private static QueryResultActivity result(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class);
        // Gson turns the JSON into the EndorsementEntity extra; with null the extra is left out,
        // which covers the screen's missing-data path.
        if (json != null) intent.putExtra("parcelable_result", new Gson().fromJson(json, EndorsementEntity.class));
        return Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
    }

    @Test
    public void violationResultsAreNewestFirstWithTheirHandledState() {
        // Gson's fromJson accepts the unquoted keys and single quotes. The records are out of date
        // order, with B in January 2017, A in March 2017 and C in December 2016, and must come out
        // as A, B, C, newest first.
        QueryResultActivity r = result("{resultcode:'200',result:{hphm:'皖A12345',lists:["
                + "{date:'2017-01-05 10:00:00',area:'B',handled:'1'},{date:'2017-03-01 08:00:00',area:'A',handled:'2'},"
                + "{date:'2016-12-31 23:00:00',area:'C',handled:'0'}]}}");
        ViewGroup rows = r.findViewById(R.id.underline_layout);
        assertEquals(3, rows.getChildCount());
        String[] areas = {"A", "B", "C"};
        String[] handled = {"未处理", "已处理", null};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(areas[i], text(row, R.id.tx_action_area));
            assertEquals(handled[i] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.ll_queryResult_handled).getVisibility());
            if (handled[i] != null) assertEquals(handled[i], text(row, R.id.tx_action_handled));
        }
        assertEquals(Color.RED, ((TextView) rows.getChildAt(0).findViewById(R.id.tx_action_handled)).getCurrentTextColor());
        assertEquals(View.GONE, r.findViewById(R.id.tv_queryResult_empty).getVisibility());

        // An empty list shows the empty text and hides the scroll view.
        r = result("{resultcode:'200',result:{hphm:'皖A12345',lists:[]}}");
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_queryResult_empty).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.sv_queryResult_scroll).getVisibility());

        // With no extra, the toast and the empty text give the same message, with a trailing tilde
        // only in the text.
        r = result(null);
        assertEquals("查询信息为空，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertEquals("查询信息为空，请稍候再试~", text(r, R.id.tv_queryResult_empty));
    }

    @Test
    public void violationReportTakesItsTypeFromThePickerAndIsFiled() throws Exception {
        me("13810000008");
        ViolationActivity report = tile(8, ViolationActivity.class);
        type(report, R.id.et_violation_num, "皖A66666");
        type(report, R.id.et_violation_address, "合肥长江路");
        type(report, R.id.et_violation_describe, "路口闯红灯");
        click(report, R.id.tv_violation_submit);
        // The type is not picked yet, so the filled plate, address and description are refused
        // with a toast.
        assertEquals("请填写完整的举报信息", ShadowToast.getTextOfLatestToast());
        click(report, R.id.tv_violation_type);
        CarViolationType types = follow(report, CarViolationType.class);
        assertTrue(report.isFinishing());
        // The tv_B option sets the type to "闯红灯".
        click(types, R.id.tv_B);
        report = follow(types, ViolationActivity.class);
        assertEquals("闯红灯", text(report, R.id.tv_violation_type));
        assertEquals("皖A66666", text(report, R.id.et_violation_num));
        // Back from the picker without a choice keeps the type and the form.
        click(report, R.id.tv_violation_type);
        types = follow(report, CarViolationType.class);
        click(types, R.id.iv_car_violationtype_back);
        report = follow(types, ViolationActivity.class);
        assertEquals("闯红灯", text(report, R.id.tv_violation_type));
        assertEquals("合肥长江路", text(report, R.id.et_violation_address));
        click(report, R.id.tv_violation_submit);
        // report is reassigned above, so an effectively final copy is needed for the method
        // reference.
        ViolationActivity filed = report;
        waitFor(filed::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // Queries wz/query for city 1201 and the plate; the raw answer must hold the filed type
        // and address, so a filed report shows up in the violation records.
        String records = post("wz/query", "city", "1201", "hphm", "皖A66666");
        assertTrue(records, records.contains("\"act\":\"闯红灯\"") && records.contains("合肥长江路"));
        // The next report starts from an empty form.
        assertEquals("", text(tile(8, ViolationActivity.class), R.id.et_violation_num));
    }

    /** FaceScoreActivity with a photo taken by the camera; returns the result screen it opens. */
    private FaceScoreResultActivity faceScore(Bitmap photo) {
        // Tile 6 opens face score; the photo tap shows a choice dialog, and item 0 must start the
        // camera, as the action check below shows.
        FaceScoreActivity face = tile(6, FaceScoreActivity.class);
        click(face, R.id.iv_faceScore_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = startedForResult(face);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Delivers RESULT_OK with the bitmap under "data", where ACTION_IMAGE_CAPTURE returns its
        // thumbnail when no output file is given.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return follow(face, FaceScoreResultActivity.class);
    }

    /**
     * A bitmap one pixel high, with one pixel per color from left to right.
     */
    private static Bitmap photo(int... colors) {
        Bitmap b = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colors.length; i++) b.setPixel(i, 0, colors[i]);
        return b;
    }

    @Test
    public void faceScoreGradesThePhotoSavesAndSharesTheResult() throws Exception {
        me("13810000009");
        // One black and one white pixel score above 95, with grade SSS and level 0.
        Bitmap photo = photo(Color.BLACK, Color.WHITE);
        FaceScoreResultActivity result = faceScore(photo);
        // The screen keeps the very same bitmap object in the static CommonEntity.faceScorePhoto.
        assertEquals(photo, CommonEntity.faceScorePhoto);
        float score = Float.parseFloat(CommonEntity.faceScoreFen);
        assertTrue(score > 95);
        assertEquals(CommonEntity.faceScoreFen, text(result, R.id.tv_fsResult_fen));
        assertEquals("SSS", text(result, R.id.tv_fsResult_grade));
        assertEquals(0, ((ImageView) result.findViewById(R.id.iv_fsResult_levelImg)).getDrawable().getLevel());
        File dir = FileUtil.getImgFileDir();
        // Files are counted before saving: the first save adds exactly one file, and saving the
        // same result again is refused with a toast.
        int before = dir.list().length;
        click(result, R.id.tv_fsResult_savePhoto);
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, dir.list().length);
        click(result, R.id.tv_fsResult_savePhoto);
        assertEquals("本地已保存这张图片", ShadowToast.getTextOfLatestToast());
        click(result, R.id.iv_fsResult_share);
        // Sharing starts a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("车友0009的颜值等级是SSS,分数是" + CommonEntity.faceScoreFen));
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared screenshot lies in the FaceScore folder under the image directory and is not
        // empty.
        assertEquals(new File(dir, "FaceScore"), shot.getParentFile());
        assertTrue(shot.length() > 0);
    }

    @Test
    public void faceScoreGradesFollowTheScoreBands() throws Exception {
        me("13810000010");
        String[] grades = {"SS", "A", "C", "D"};
        int[] levels = {1, 4, 8, 9};
        // Going from a wide spread to none gives SS at level 1 for 0A/F5, A at level 4 for 20/C8,
        // C at level 8 for 40/A0, and D at level 9 for two equal 10 pixels; each assert message
        // carries the score.
        Bitmap[] photos = {photo(0xFF0A0A0A, 0xFFF5F5F5), photo(0xFF202020, 0xFFC8C8C8), photo(0xFF404040, 0xFFA0A0A0),
                photo(0xFF101010, 0xFF101010)};
        for (int i = 0; i < grades.length; i++) {
            FaceScoreResultActivity result = faceScore(photos[i]);
            assertEquals(CommonEntity.faceScoreFen, grades[i], text(result, R.id.tv_fsResult_grade));
            assertEquals(levels[i], ((ImageView) result.findViewById(R.id.iv_fsResult_levelImg)).getDrawable().getLevel());
        }
    }

    @Test
    public void rrcPageOpensGoesBackWithinItThenOut() throws Exception {
        me("13810000011");
        RRCActivity rrc = tile(4, RRCActivity.class);
        WebView web = rrc.findViewById(R.id.wv_rrc_web);
        assertEquals("https://m.renrenche.com/?fr=1090", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary link is loaded by the app into the same WebView and reported as handled, so
        // the WebView's URL becomes that link.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.renrenche.com/car/1")); // loaded once, by the app
        assertEquals("https://m.renrenche.com/car/1", web.getUrl());
        // A tel: link is handled by starting an ACTION_VIEW intent with that URI, and the page
        // stays where it was.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        Intent dial = shadowOf(rrc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertEquals("https://m.renrenche.com/car/1", web.getUrl());
        shadowOf(web).setCanGoBack(true); // the shadow keeps no history of its own
        // A failed image or script does not go back.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (o, m, a) -> false), null);
        // The one goBack counted below comes from this tap; the error reported above, for a
        // request whose isForMainFrame answers false, added none.
        click(rrc, R.id.iv_rrc_left);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(rrc.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // With no history left, the back key finishes the screen.
        rrc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(rrc.isFinishing());
    }

    @Test
    public void tilesWithoutAScreenOfTheirOwnOpenAPlainPageWithAWayBack() throws Exception {
        me("13810000012");
        // Tiles 0, 1, 3 and 5 each open a page with a plain title bar, and its back arrow finishes
        // that page.
        int[] tiles = {0, 1, 3, 5};
        String[] titles = {"钱包", "会员中心", "e代驾", "小木学车"};
        Class<?>[] screens = {WalletActivity.class, VipActivity.class, ReserveActivity.class, XMXCActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Activity page = tile(tiles[i], screens[i].asSubclass(Activity.class));
            assertEquals(titles[i], text(page, R.id.tv_plainTitle_title));
            click(page, R.id.iv_plainTitle_back);
            assertTrue(page.isFinishing());
        }
    }
}
