package com.priribex.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priribex.car.db.CarDao;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab (PersonFragment) and the screens its nine tiles open. */
public class MeTest extends AppTestCase {
    private MainActivity main;

    /** Registers and logs in, then opens the Me tab as a user does: the fifth radio button of MainActivity. */
    private PersonFragment me(String phone) throws Exception {
        register(phone, "secret1", "车友" + phone.substring(7), "男");
        main = logIn(phone, "secret1");
        RadioGroup tabs = main.findViewById(R.id.rg_main_radio);
        ((RadioButton) tabs.getChildAt(4)).setChecked(true);
        waitFor(() -> true);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment && !f.isHidden()) return (PersonFragment) f;
        }
        throw new AssertionError("no Me tab");
    }

    private <T extends Activity> T tile(int position, Class<T> expected) {
        return follow(tileClick(position), expected);
    }

    private MainActivity tileClick(int position) {
        GridView grid = main.findViewById(R.id.gv_person_gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return main;
    }

    /** Waits for the activity to start another one and brings that up, keeping its controller for later restarts. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Taps (or long-presses) a row of a RecyclerView the way RecyclerItemClickListener sees a finger. */
    private static void touch(RecyclerView rv, int position, boolean longPress) {
        View row = row(rv, position);
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(RecyclerView rv, int position) {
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

    private static List<CarEntity> carTable() {
        CarDao dao = new CarDao(RuntimeEnvironment.getApplication());
        List<CarEntity> cars = dao.find();
        dao.closeDB();
        return cars;
    }

    private static void addCar(String plate, String brand, String engine, String vin) throws Exception {
        post("role/add.do", "us_id", "" + App.getApp().getUserEntity().get_id(), "ro_license", plate, "ro_brand", brand,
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
        Class<?>[] screens = {WalletActivity.class, VipActivity.class, CarportActivity.class, ReserveActivity.class,
                RRCActivity.class, XMXCActivity.class, FaceScoreActivity.class, QueryActivity.class, ViolationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tile(i, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void addingACarFromTheGarageListsItAndStoresIt() throws Exception {
        me("13810000002");
        ActivityController<CarportActivity> garage = open(tileClick(2), CarportActivity.class);
        click(garage.get(), R.id.tv_carport_add);
        AddCarActivity add = follow(garage.get(), AddCarActivity.class);
        type(add, R.id.et_addCar_license, "皖a12345");
        type(add, R.id.et_addCar_brand, "宝马");
        type(add, R.id.et_addCar_name, "X5");
        type(add, R.id.et_addCar_identify, "LBV12345678901234");
        type(add, R.id.et_addCar_engine, "E998877");
        click(add, R.id.tv_addCar_submit);
        waitFor(add::isFinishing);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(CarportActivity.class.getName(), back.getComponent().getClassName());
        garage.pause().stop().restart().start().resume();
        RecyclerView rv = garage.get().findViewById(R.id.rv_carport_recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        assertEquals("皖A·12345", text(row, R.id.tv_carportItem_numberPlates));
        assertEquals("宝马", text(row, R.id.tv_carportItem_brand));
        assertEquals(R.drawable.certified, shadowOf(((ImageView) row.findViewById(R.id.iv_carportItem_certified))
                .getDrawable()).getCreatedFromResId());
        List<CarEntity> cars = carTable();
        assertEquals(1, cars.size());
        assertEquals("E998877", cars.get(0).getRo_engine());
        assertEquals(1, cars.get(0).getRo_car());
    }

    @Test
    public void addCarRefusesEmptyFieldsAndATakenPlate() throws Exception {
        me("13810000003");
        addCar("皖A54321", "奥迪", "", "");
        ActivityController<CarportActivity> garage = open(tileClick(2), CarportActivity.class);
        click(garage.get(), R.id.tv_carport_add);
        AddCarActivity add = follow(garage.get(), AddCarActivity.class);
        type(add, R.id.et_addCar_license, "皖A54321");
        click(add, R.id.tv_addCar_submit);
        assertEquals("请输入车牌号和品牌", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_addCar_brand, "大众");
        click(add, R.id.tv_addCar_submit);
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
        click(personal.get(), R.id.rl_personal_car);
        CarportActivity choose = follow(personal.get(), CarportActivity.class);
        RecyclerView rv = choose.findViewById(R.id.rv_carport_recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        touch(rv, 1, false);
        waitFor(choose::isFinishing);
        personal.pause().stop().restart().start().resume();
        assertEquals("奔驰", text(personal.get(), R.id.tv_personal_car));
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
        touch(rv, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此车辆吗", ((TextView) dialog.findViewById(R.id.tv_ordinary_content1)).getText().toString());
        dialog.findViewById(R.id.tv_ordinary_confirm).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        List<CarEntity> cars = carTable();
        assertEquals(1, cars.size());
        assertEquals("奔驰", cars.get(0).getRo_brand());
        assertEquals(1, cars.get(0).getRo_car());
        assertFalse(garage.isFinishing());
    }
}
