package com.priribex.car;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.priribex.car.ui.MainActivity;
import com.priribex.car.ui.login.LoginActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.StringUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM on the port that the build put into
 * {@code car.server}, fresh for each test, and the app holds the permissions a user would grant.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final String SERVER = "car.backend.instance";

    protected Application app;

    @Before
    public void startBackend() throws Exception {
        Object server = System.getProperties().get(SERVER);
        if (server == null) {
            server = backend.BackendServer.start(URI.create(NetConfig.S).getPort());
            System.getProperties().put(SERVER, server);
        }
        // A later sandbox sees the server through another class loader, so it is reset by reflection.
        server.getClass().getMethod("reset").invoke(server);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /** Stops the backend stand-in, so requests fail as with an unreachable server; the next test starts another. */
    protected static void serverDown() throws Exception {
        Object server = System.getProperties().remove(SERVER);
        server.getClass().getMethod("stop").invoke(server);
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start the expected one and brings it up with the same intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        try {
            waitFor(() -> isOf(shadowOf(from).peekNextStartedActivity(), expected));
        } catch (AssertionError e) {
            assertEquals(expected.getName(), String.valueOf(shadowOf(from).peekNextStartedActivity()));
        }
        return Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static boolean isOf(Intent intent, Class<?> cls) {
        return intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName());
    }

    /** What the activity started for a result (the camera), taken off the started list too so a later follow skips it. */
    protected static Intent startedForResult(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** An account on the backend stand-in, made as IdentityActivity's register.do makes it. */
    protected static void register(String phone, String password, String nickname, String sex) throws Exception {
        post("users/register.do", "us_phone", phone, "us_pass", StringUtil.getStringMD5(password), "us_sex", sex,
                "us_birthday", "1990-01-01", "us_nickname", nickname, "us_yes", "", "tiao", "2");
    }

    /** Logs in through LoginActivity's own fields and button; returns the MainActivity it reaches. */
    protected static MainActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pass, password);
        click(login, R.id.tv_login_submit);
        return follow(login, MainActivity.class);
    }

    /** A form POST to the backend stand-in, for what a test sets up beside the screen under test. */
    protected static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(NetConfig.S + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
