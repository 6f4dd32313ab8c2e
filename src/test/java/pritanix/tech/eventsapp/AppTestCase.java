package pritanix.tech.eventsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import pritanix.tech.eventsapp.Rishabh.TinyDB;

/**
 * Runs each test against a fresh backend stand-in on port 80 (the hosts file points the app's
 * hosts here). The app's HTTP answers arrive on other threads and are posted to the main looper,
 * so tests wait for them with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HttpServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(80, "stubs/data.json");
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and returns that Intent. */
    protected static Intent waitForStart(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity that the Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static TinyDB db() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    /** Logs in as the user, as LoginActivity stores it. */
    protected static void logIn(String id, String name, String number) {
        db().putString("userid", id);
        db().putString("username", name);
        db().putString("userphonenumber", number);
    }
}
