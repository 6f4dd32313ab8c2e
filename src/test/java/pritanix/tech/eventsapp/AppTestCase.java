package pritanix.tech.eventsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import pritanix.tech.eventsapp.Rishabh.EventsPage;
import pritanix.tech.eventsapp.Rishabh.TinyDB;

/**
 * Runs each test against a fresh backend stand-in on port 443 (the hosts file points the app's
 * hosts here). The app's HTTP answers arrive on other threads and are posted to the main looper,
 * so tests wait for them with waitFor. Every test shares one shadow of the phone's SMS (Sms),
 * as a phone keeps its SmsManager for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.Sms.class)
public abstract class AppTestCase {

    /** The phone's SMS: one part per text, and every message kept as "sim number: name, event, sender, RSVP id". */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        public static final List<String> sent = new ArrayList<>();
        private static final Pattern TEXT = Pattern.compile(
                "(?s)Hi (.*?)! You have been invited to an event \\((.*?)\\) by (.*?)\\. .*RSVP\\.php\\?id=(\\d+)");
        @RealObject private SmsManager real;

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<>(Arrays.asList(text));
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            Matcher m = TEXT.matcher(parts.get(0));
            sent.add(real.getSubscriptionId() + " " + to + ": " + (m.matches()
                    ? m.group(1) + ", " + m.group(2) + ", " + m.group(3) + ", " + m.group(4) : parts.get(0)));
        }
    }

    protected HttpServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(443, "stubs/data.json");
    }

    @After
    public void stopBackend() {
        if (server != null) server.stop(0);
    }

    /** The last path and query that serve's server answered; null until it answers. */
    protected static volatile String asked;

    /** While set, serve's server answers only once it is opened, as a slow backend would. */
    private static volatile CountDownLatch held;

    /**
     * Replaces the backend with a server that answers every request with this body, as a broken
     * or changed backend would; with null nothing listens, so every request fails.
     */
    protected void serve(String body) throws Exception {
        stopBackend();
        server = null;
        asked = null;
        held = null;
        if (body == null) return;
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(BackendServer.tls()));
        s.createContext("/", exchange -> {
            try {
                CountDownLatch h = held;
                if (h != null) h.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
            asked = exchange.getRequestURI().toString();
        });
        s.start();
        server = s;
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

    /** Pulls to refresh: Robolectric runs no view animation to its end, so the layout's own listener is called as the pull's end does. */
    protected static void pull(SwipeRefreshLayout swip) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swip)).onRefresh();
    }

    /** Each row's texts of the given views, joined by "|", once the list's data arrived. */
    protected static List<String> rows(RecyclerView rv, int... views) {
        waitFor(() -> rv.getAdapter() != null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            String[] texts = new String[views.length];
            for (int v = 0; v < views.length; v++) {
                texts[v] = text(rv.getChildAt(i), views[v]);
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Holds serve's answers until answerLate is called. */
    protected static void holdAnswers() {
        asked = null;
        held = new CountDownLatch(1);
    }

    /** Lets serve's held answers go, waits until one went, then lets the app take it, however late. */
    protected static void answerLate() throws InterruptedException {
        held.countDown();
        held = null;
        waitFor(() -> asked != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The seed data's events 1 to 3: title, description, date, address, time, budget, type. */
    private static final String[][] EVENTS = {
            {"Sister Wedding", "Wedding of Priya and Arjun", "2030 - 03 - 07", "Grand Hall and Lawn, Park Street", "18 : 30", "500000", "Wedding"},
            {"Office Party", "Year end party for the team", "2030 - 04 - 12", "Sky Lounge, MG Road", "12 : 15", "40000", "Party"},
            {"Book Launch", "Launch of a first novel", "2030 - 05 - 20", "City Library, Hill Road", "10 : 00", "15000", "Seminar"}};

    /** The Intent that a dashboard row of the seed event starts EventsPage with. */
    protected static Intent eventRow(int event) {
        String[] e = EVENTS[event - 1];
        return new Intent(RuntimeEnvironment.getApplication(), EventsPage.class)
                .putExtra("id", "" + event).putExtra("eventid", "" + event).putExtra("title", e[0])
                .putExtra("description", e[1]).putExtra("date", e[2]).putExtra("address", e[3])
                .putExtra("time", e[4]).putExtra("budget", e[5]).putExtra("type", e[6]);
    }

    /** Logs in as the user, as LoginActivity stores it. */
    protected static void logIn(String id, String name, String number) {
        db().putString("userid", id);
        db().putString("username", name);
        db().putString("userphonenumber", number);
    }
}
