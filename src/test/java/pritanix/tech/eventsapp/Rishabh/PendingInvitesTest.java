/*
 * Robolectric tests for the PendingInvites screen, reached from an event page through the
 * navigation drawer's invites item. firstInvite opens the screen, waits for its list and returns
 * the first row, handing the activity back through a one-slot array. Each test then clicks accept
 * or reject, checks the toast and whether the activity is finishing, and reads the event's stored
 * members through TeamMembersTest.places. pullFindsNone is the shared closing check for a refresh
 * that returns no invites.
 */
package pritanix.tech.eventsapp.Rishabh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pritanix.tech.eventsapp.Rishabh.TeamMembersTest.api;
import static pritanix.tech.eventsapp.Rishabh.TeamMembersTest.places;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;

public class PendingInvitesTest extends AppTestCase {

    /**
     * Opens the first event's page, opens the drawer and fires the invite menu item. It relies on
     * at least one invite being listed, because the row is read only after the list has a child.
     */
    private static View firstInvite(PendingInvites[] screen) {
        EventsPage page = open(eventRow(1));
        ((DrawerLayout) page.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) page.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_invite, 0);
        // waitForStart(page) yields the intent the drawer action started, and open builds the
        // PendingInvites activity from it.
        screen[0] = open(waitForStart(page));
        RecyclerView list = screen[0].findViewById(R.id.pendinginvites);
        // The list fills after the fetch returns, so reading child 0 any earlier could find
        // nothing.
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * Joins the five shown fields with " | " so one assertEquals checks a whole row, including the
     * labels the screen adds, such as "By " and "Type: ".
     */
    private static String invite(View row) {
        return text(row, R.id.eventname) + " | " + text(row, R.id.admin) + " | " + text(row, R.id.type)
                + " | " + text(row, R.id.startdate) + " | " + text(row, R.id.starttime);
    }

    /** Pulls to refresh while the backend has no pending invite left: a toast, and the spinner stops. */
    private static void pullFindsNone(PendingInvites screen) throws Exception {
        SwipeRefreshLayout swip = screen.findViewById(R.id.refresh);
        // Turning the spinner on first means the later isRefreshing() false shows that the answer
        // handler stopped it.
        swip.setRefreshing(true);
        // Clears earlier toasts so the one checked comes from this pull.
        ShadowToast.reset();
        pull(swip);
        assertEquals("No Pending Invites!", waitForToast());
        assertFalse(swip.isRefreshing());
    }

    /** Drawer "invites" lists checkinvites(userid); accept sends y and closes the screen. */
    @Test
    public void acceptInviteFromDrawer() throws Exception {
        logIn("1", "Asha Rao", "9876500001");
        PendingInvites[] screen = new PendingInvites[1];
        View row = firstInvite(screen);
        assertEquals("Office Party | By Ravi Kumar | Type: Party | Date: 2030 - 04 - 12 | Time: 12 : 15",
                invite(row));
        row.findViewById(R.id.accept).performClick();
        assertEquals("Response Updated Successfully!", waitForToast());
        assertTrue(screen[0].isFinishing());
        // A member entry of the user's name followed by y shows that the accept reached the
        // backend; the list is also the failure message.
        assertTrue(places("2"), places("2").contains("Asha Rao y"));
    }

    /** Reject sends n; a refused update (the event deleted meanwhile) keeps the screen open; a pull then finds none left. */
    @Test
    public void rejectRefusedUpdateThenNoneLeft() throws Exception {
        logIn("2", "Ravi Kumar", "9876500002");
        PendingInvites[] screen = new PendingInvites[1];
        firstInvite(screen).findViewById(R.id.reject).performClick();
        assertEquals("Response Updated Successfully!", waitForToast());
        assertTrue(screen[0].isFinishing());
        assertTrue(places("3"), places("3").contains("Ravi Kumar n"));

        ShadowToast.reset();
        logIn("1", "Asha Rao", "9876500001");
        View row = firstInvite(screen);
        // The event is deleted after its row is shown, so the accept's update is refused and the
        // screen must stay open.
        assertEquals("success", api().deleteEvent("2", "2").execute().body().getStatus());
        row.findViewById(R.id.accept).performClick();
        assertEquals("Updating Failed!", waitForToast());
        assertFalse(screen[0].isFinishing());

        pullFindsNone(screen[0]);
    }

    /** Invites are shown as the server sends them, a '/' or an empty field included; a pull that gets an empty list shows the empty view. */
    @Test
    public void listsTheServersAnswerAsItIs() throws Exception {
        logIn("1", "Asha Rao", "9876500001");
        // The served JSON has a '/' in two fields and an empty starttime; the expected row shows
        // them unchanged, with "Time: " left bare.
        serve("[{\"admin\":\"Ravi/Kumar\",\"eventid\":\"2\",\"eventname\":\"Q1/Q2 Review\","
                + "\"startdate\":\"2030 - 04 - 12\",\"type\":\"Meeting\",\"starttime\":\"\"}]");
        PendingInvites[] screen = new PendingInvites[1];
        View row = firstInvite(screen);
        assertEquals("Q1/Q2 Review | By Ravi/Kumar | Type: Meeting | Date: 2030 - 04 - 12 | Time: ",
                invite(row));
        ShadowToast.reset();
        row.findViewById(R.id.accept).performClick();
        assertEquals("Updating Failed!", waitForToast());
        // asked holds the request path, which proves that the eventid sent is the one from the
        // served row.
        assertTrue(asked, asked.startsWith("/eventsapp/updateinvite.php?eventid=2&"));

        // With an empty array, the pull must toast "No Pending Invites!" and show the empty view.
        serve("[]");
        pullFindsNone(screen[0]);
        assertEquals(View.VISIBLE, screen[0].findViewById(R.id.empty).getVisibility());
    }
}
