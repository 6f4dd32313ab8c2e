/*
 * Opens EventsPage with event 1's dashboard-row extras, varying the time extra and the logged-in
 * user, and checks what the page shows and where its buttons lead. tap clicks a view and returns
 * the intent the page then starts. A delete goes through the confirmation dialog's Yes, and
 * whether it succeeds depends on who is logged in. The invitee and team buttons are checked
 * through the TinyDB lists they store, read through db().
 */
package pritanix.tech.eventsapp.Rishabh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.Old.Gallery;
import pritanix.tech.eventsapp.R;

public class EventsPageTest extends AppTestCase {

    /** EventsPage with the extras a dashboard row puts for event 1, at the given time. */
    private static EventsPage page(String time) {
        // Only the time extra is replaced; everything else stays event 1's.
        return open(eventRow(1).putExtra("time", time));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return waitForStart(a);
    }

    private static void confirmDelete(EventsPage p) {
        p.findViewById(R.id.event_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** The page shows the event, noon in 12-hour form, "and" as " | "; back goes to Dashboard. */
    @Test
    public void showsEventAndBackGoesToDashboard() {
        logIn("1", "Asha Rao", "9876500001");
        // 12 : 15 is in the noon hour and is shown as 12:15 PM.
        EventsPage p = page("12 : 15");
        assertEquals("Sister Wedding", text(p, R.id.title));
        assertEquals("2030 - 03 - 07", text(p, R.id.date));
        assertEquals("12:15 PM", text(p, R.id.time));
        assertEquals("Wedding of Priya and Arjun", text(p, R.id.description));
        // The two spaces on each side of the bar are part of the expected text.
        assertEquals("Grand Hall  |  Lawn, Park Street", text(p, R.id.address));
        p.onBackPressed();
        // Back finishes the page and starts the Dashboard in its place.
        assertTrue(p.isFinishing());
        assertEquals(DashboardActivity.class, open(shadowOf(p).getNextStartedActivity()).getClass());
    }

    @Test
    public void timeThatDoesNotParseStaysAsGiven() {
        // A time that fails to parse is shown as it was passed.
        assertEquals("TBA", text(page("TBA"), R.id.time));
    }

    /** A non-admin's delete is refused; the admin's deletes and returns to Dashboard. */
    @Test
    public void deleteRefusedForNonAdminThenAccepted() {
        // User 2 is not the event's admin, so the delete is refused.
        logIn("2", "Ravi Kumar", "9876500002");
        EventsPage p = page("18 : 30");
        confirmDelete(p);
        assertEquals("Failed to delete event!", waitForToast());
        assertFalse(p.isFinishing());
        // The confirmation dialog is closed even when the delete fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The same page is reused; only the logged-in user changes before the second attempt.
        logIn("1", "Asha Rao", "9876500001");
        confirmDelete(p);
        Intent next = waitForStart(p);
        assertTrue(p.isFinishing());
        assertEquals(DashboardActivity.class, open(next).getClass());
    }

    /** The gallery card opens the Gallery screen. */
    @Test
    public void galleryCardOpensGallery() {
        // No login is done here; the gallery card opens Gallery anyway.
        Activity g = open(tap(page("18 : 30"), R.id.event_gallery_button));
        assertEquals(Gallery.class, g.getClass());
        assertEquals("Gallery", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle());
    }

    /** Invitees and team members are sorted into the TinyDB lists the next screens read, once per tap. */
    @Test
    public void inviteesAndTeamSortedIntoLists() {
        logIn("1", "Asha Rao", "9876500001");
        // The permission is granted up front, so the invitee button starts InviteeList without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EventsPage p = page("18 : 30");
        // Both buttons are tapped twice to check that a second tap leaves each entry once instead
        // of appending it again.
        for (int i = 0; i < 2; i++) {
            assertEquals(InviteeList.class.getName(), tap(p, R.id.event_invitee_button).getComponent().getClassName());
            assertEquals(TeamMembers.class.getName(), tap(p, R.id.teammembers).getComponent().getClassName());
        }
        // Invitees are sorted into attending, notattending or pending by status; pending entries
        // also carry a phone number and a trailing id.
        assertEquals(Arrays.asList("Anil Mehta-4-3-1-1-1-attending", "Sunita Iyer-2-2-1-1-0-attending"),
                db().getListString("attending"));
        assertEquals(Arrays.asList("Rahul Verma-2-0-0-0-0-not going"), db().getListString("notattending"));
        assertEquals(Arrays.asList("Pooja Singh-3-0-0-0-0-pending-9812300004-4",
                "Deepak Joshi-1-0-0-0-0-pending-9812300005-5"), db().getListString("pending"));
        // Team members are sorted into accepted, rejected and pending2, each stored as name-phone.
        assertEquals(Arrays.asList("Ravi Kumar-9876500002"), db().getListString("accepted"));
        assertEquals(Arrays.asList("Meera Nair-9876500003"), db().getListString("rejected"));
        assertEquals(Arrays.asList("Vikram Shah-9876500004"), db().getListString("pending2"));
    }
}
