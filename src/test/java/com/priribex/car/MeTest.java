package com.priribex.car;

import android.app.Activity;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priribex.car.db.UserDao;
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

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        GridView grid = main.findViewById(R.id.gv_person_gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return follow(main, expected);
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
}
