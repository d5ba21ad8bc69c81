/*
 * Launches StartActivity and follows the activity it starts. With nobody logged in, it leads to
 * LoginActivity. With a stored user loaded by initLogin and the network off, it leads to
 * MainActivity, which must show five tabs, and StartActivity finishes itself. Each test prints the
 * class it reached.
 */
package com.priribex.car;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioGroup;

import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.StartActivity;
import com.priribex.car.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: App, then StartActivity, as a phone would; it prints the screen that it reaches. */
public class StartTest extends AppTestCase {

    @Test
    public void nobodyLoggedInLeadsToLogin() {
        // Relies on an app state with no stored user.
        assertFalse(App.getApp().isLogin());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginActivity login = follow(start, LoginActivity.class);
        System.out.println("StartActivity -> " + login.getClass().getSimpleName());
    }

    @Test
    public void loggedInAndOfflineLeadsToMainWithFiveTabs() {
        UserDao dao = new UserDao(app);
        dao.add(new UserEntity(7, "车友0007", "pass", "", "", "男", "1990-01-01", "", "", 0, "", 0, 0, 0,
                "", "13800000007", "", "token7", "7", 0, UserEntity.TRUE, "", "", "", "", ""));
        dao.closeDB();
        // initLogin runs after the row is written so the app picks up this stored user; isLogin
        // confirms it did.
        App.getApp().initLogin();
        assertTrue(App.getApp().isLogin());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes off after login, so StartActivity must reach MainActivity without the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity main = follow(start, MainActivity.class);
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.rg_main_radio)).getChildCount());
        assertTrue(start.isFinishing());
        System.out.println("StartActivity -> " + main.getClass().getSimpleName());
    }
}
