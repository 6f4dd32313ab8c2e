/*
 * Drives DashboardActivity against the seeded backend. Each test logs a user in, starts the
 * dashboard and waits until its two tab lists hold the expected number of laid-out rows. It then
 * finds rows by title and taps them with touch events to check the EventsPage Intent they start.
 * Some tests first change backend data through ApiClient and pull to refresh, or swap the backend
 * with serve to send failing, partial or late answers. The drawer test reopens screens from their
 * Intents with open and checks the next activity started.
 */
package pritanix.tech.eventsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.Rishabh.EventsPage;
import pritanix.tech.eventsapp.Rishabh.PendingInvites;

/** The dashboard and its drawer. */
public class DashboardTest extends AppTestCase {

    /**
     * The user is stored before the activity is built, so it is in place when the dashboard's
     * setup runs.
     */
    private static DashboardActivity dashboard(String id, String name, String number) {
        logIn(id, name, number);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static RecyclerView loaded(Activity a, int list, int rows) {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Waiting on getChildCount as well as the adapter count makes sure the rows are laid out,
        // since row and tap search the children.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows
                && rv.getChildCount() == rows);
        return rv;
    }

    private static int emptyView(RecyclerView rv) {
        // The empty view is looked up in the RecyclerView's grandparent, so this helper holds only
        // while the layout keeps that nesting.
        return ((View) rv.getParent().getParent()).findViewById(R.id.empty).getVisibility();
    }

    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (((TextView) child.findViewById(R.id.event_title)).getText().toString().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Intent tap(Activity a, RecyclerView rv, String title) {
        View row = row(rv, title);
        // The row's left and top are relative to the RecyclerView, so this centre point is in the
        // coordinates the touches are sent in.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        touch(rv, MotionEvent.ACTION_UP, x, y);
        // Exactly one activity must start, and the dashboard must finish itself after starting it.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        return page;
    }

    private static void assertPage(Intent page, String... extras) {
        assertEquals(EventsPage.class.getName(), page.getComponent().getClassName());
        String[] keys = {"id", "eventid", "title", "description", "date", "time", "address", "budget", "type"};
        for (int i = 0; i < keys.length; i++) {
            // id and eventid both take extras[0], and every later key i takes extras[i - 1];
            // "title", key 2, reads extras[1]. Callers therefore pass eight values in the order
            // id, title, description, date, time, address, budget, type.
            assertEquals(keys[i], extras[i < 2 ? 0 : i - 1], page.getStringExtra(keys[i]));
        }
    }

    private static Intent drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's action as a drawer tap would, and the result is
        // null when the item starts nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bothTabsShowTheUsersEventsAndRowsOpenTheirPage() {
        DashboardActivity dash = dashboard("1", "Asha Rao", "9876500001");
        TabLayout tabs = (TabLayout) dash.findViewById(R.id.dashboard_tab);
        assertEquals("My Events", tabs.getTabAt(0).getText());
        assertEquals("Events With You", tabs.getTabAt(1).getText());

        RecyclerView mine = loaded(dash, R.id.event_rv_my_events, 1);
        assertEquals(View.GONE, emptyView(mine));
        View wedding = row(mine, "Sister Wedding");
        // The stored time "18 : 30" is shown in twelve-hour form after the date.
        assertEquals("2030 - 03 - 07 (6:30 PM)", ((TextView) wedding.findViewById(R.id.event_date)).getText().toString());
        // On My Events rows the admin label is hidden, while Events With You rows show it.
        assertEquals(View.INVISIBLE, wedding.findViewById(R.id.event_admin).getVisibility());
        assertPage(tap(dash, mine, "Sister Wedding"), "1", "Sister Wedding", "Wedding of Priya and Arjun",
                "2030 - 03 - 07", "18 : 30", "Grand Hall and Lawn, Park Street", "500000", "Wedding");

        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) dash.findViewById(R.id.dashboard_pager)).getCurrentItem());
        RecyclerView withYou = loaded(dash, R.id.event_rv_with_you, 1);
        assertEquals(View.GONE, emptyView(withYou));
        assertEquals("Meera Nair", ((TextView) row(withYou, "Book Launch").findViewById(R.id.event_admin)).getText().toString());
        assertPage(tap(dash, withYou, "Book Launch"), "3", "Book Launch", "Launch of a first novel",
                "2030 - 05 - 20", "10 : 00", "City Library, Hill Road", "15000", "Seminar");
    }

    @Test
    public void pullToRefreshReloadsBothTabs() throws Exception {
        DashboardActivity dash = dashboard("1", "Asha Rao", "9876500001");
        loaded(dash, R.id.event_rv_my_events, 1);
        loaded(dash, R.id.event_rv_with_you, 1);
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // These calls change the backend behind the app's back. After the delete, My Events must
        // reload empty, and the invite update makes Events With You reload with two rows.
        assertEquals("success", api.deleteEvent("1", "1").execute().body().getStatus());
        assertEquals("success", api.updateInvite("2", "1", "y").execute().body().getStatus());

        // pull calls the refresh listener directly, and a reload with no rows shows the empty
        // view.
        pull((SwipeRefreshLayout) dash.findViewById(R.id.swip_my_events));
        assertEquals(View.VISIBLE, emptyView(loaded(dash, R.id.event_rv_my_events, 0)));

        ((ViewPager) dash.findViewById(R.id.dashboard_pager)).setCurrentItem(1);
        pull((SwipeRefreshLayout) dash.findViewById(R.id.swip_with_you));
        RecyclerView withYou = loaded(dash, R.id.event_rv_with_you, 2);
        assertPage(tap(dash, withYou, "Office Party"), "2", "Office Party", "Year end party for the team",
                "2030 - 04 - 12", "12 : 15", "Sky Lounge, MG Road", "40000", "Party");
    }

    /** Events With You after late or bad answers: a pull before any answer, an event missing a field (the complete one is listed), and leaving before the answer. */
    @Test
    public void eventsWithYouTakesLateOrBadAnswers() throws Exception {
        // With nothing listening, the dashboard's first loads fail, so any rows seen later can
        // only come from the pull's answer.
        serve(null);
        DashboardActivity dash = dashboard("1", "Asha Rao", "9876500001");
        serve("{\"data\":[{\"title\":\"Book Launch\",\"invitee\":\"0\",\"address\":\"City Library\",\"description\":\"Launch\","
                + "\"tasks\":\"0\",\"shopping_item\":\"0\",\"date\":\"2030 - 05 - 20\",\"event_id\":\"3\",\"type\":\"Seminar\","
                + "\"admin\":\"Meera Nair\",\"time\":\"10 : 00\",\"budget\":\"15000\"},{\"title\":\"Broken\"}]}");
        pull((SwipeRefreshLayout) dash.findViewById(R.id.swip_with_you));
        // Only one row is expected: the event that holds just a title is left out, while the
        // complete one is listed.
        RecyclerView withYou = loaded(dash, R.id.event_rv_with_you, 1);
        assertEquals("Meera Nair", ((TextView) row(withYou, "Book Launch").findViewById(R.id.event_admin)).getText().toString());

        // A second dashboard is built and destroyed while its requests are held. answerLate then
        // delivers an answer to the gone screen, and the test passes as long as nothing throws.
        holdAnswers();
        Robolectric.buildActivity(DashboardActivity.class).setup().destroy();
        answerLate();
    }

    @Test
    public void userWithoutEventsSeesEmptyViews() {
        // The seed data gives this user no events, so both lists load with zero rows and show
        // their empty views.
        DashboardActivity dash = dashboard("4", "Vikram Shah", "9876500004");
        for (int list : new int[] {R.id.event_rv_my_events, R.id.event_rv_with_you}) {
            assertEquals(View.VISIBLE, emptyView(loaded(dash, list, 0)));
        }
    }

    @Test
    public void drawersOpenDashboardAndInvitesAndLogOut() {
        DashboardActivity dash = dashboard("1", "Asha Rao", "9876500001");
        Intent page = tap(dash, loaded(dash, R.id.event_rv_my_events, 1), "Sister Wedding");
        // The same drawer checks run on a fresh dashboard and on the event page that a dashboard
        // row opened.
        for (Intent start : new Intent[] {new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class), page}) {
            Activity screen = open(start);
            assertEquals(PendingInvites.class.getName(), drawer(screen, R.id.nav_invite).getComponent().getClassName());
            // Opening invites keeps the current screen, while the dashboard item finishes it.
            assertFalse(screen.isFinishing());
            assertEquals(DashboardActivity.class.getName(), drawer(screen, R.id.nav_dashboard).getComponent().getClassName());
            assertTrue(screen.isFinishing());
            screen = open(start);
            Intent home = drawer(screen, R.id.nav_logout);
            assertTrue(screen.isFinishing());
            assertEquals(Intent.ACTION_MAIN, home.getAction());
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            // The home Intent must carry exactly FLAG_ACTIVITY_NEW_TASK, because getFlags is
            // compared whole.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        }
    }
}
