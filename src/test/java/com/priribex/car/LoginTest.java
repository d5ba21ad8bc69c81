/*
 * Drives the login screen end to end against the server used by the tests. One test registers an
 * account, logs in with the right password, and then reads the account back from the local user
 * table and checks the app-wide login flag. The other registers, types a wrong password, and
 * checks that the screen shows the server's refusal, starts nothing and stays open.
 */
package com.priribex.car;

import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in through LoginActivity against the backend stand-in. */
public class LoginTest extends AppTestCase {

    @Test
    public void rightPasswordReachesMainAndStoresTheUser() throws Exception {
        register("13800000001", "secret1", "老王", "男");
        MainActivity main = logIn("13800000001", "secret1");
        assertNotNull(main);
        UserDao dao = new UserDao(app);
        // userLogin reads the row the successful login stored, so the phone and nickname checked
        // here come from local storage rather than from the screen.
        UserEntity user = dao.userLogin();
        dao.closeDB();
        assertEquals("13800000001", user.getPhone());
        assertEquals("老王", user.getNickname());
        assertTrue(App.getApp().isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        register("13800000002", "secret2", "老李", "女");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000002");
        type(login, R.id.et_login_pass, "wrong99");
        click(login, R.id.tv_login_submit);
        // The toast only appears once the login answer arrives, so the test waits for any toast
        // before it compares the text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Nothing is queued to start and the activity is not finishing, so a refused login leaves
        // the user on the same screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
