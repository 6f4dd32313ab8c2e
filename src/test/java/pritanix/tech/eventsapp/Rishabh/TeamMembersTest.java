/*
 * Robolectric tests for the TeamMembers screen: the team card on an event page, its Accepted,
 * Rejected and Pending tabs, and the send-invite dialog with its contact picker. The static
 * helpers api() and places() query the backend directly, and PendingInvitesTest also uses them to
 * check membership. The Contacts provider is registered under the contacts authority and answers a
 * single contact whose phone number the test sets just before each pick. invite() drives one
 * dialog round: it opens the dialog, optionally picks that contact, presses send and returns the
 * resulting toast. teamWithContacts must run before invite(), because it registers the provider
 * and grants the read permission the pick needs.
 */
package pritanix.tech.eventsapp.Rishabh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pritanix.tech.eventsapp.API.models.TeamMemberRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;

public class TeamMembersTest extends AppTestCase {

    /**
     * Builds an ApiInterface from ApiClient's client so that tests can make synchronous backend
     * calls with execute().
     */
    static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Returns an event's members as "name flag" joined by ", ". In these tests y is accepted, n is
     * rejected and p is pending, so three members give "A y, B n, C p".
     */
    static String places(String event) throws Exception {
        StringBuilder s = new StringBuilder();
        for (TeamMemberRes m : api().fetchTeamMembers(event).execute().body()) {
            // The separator is added only once the builder already holds a member, so there is no
            // leading ", ".
            s.append(s.length() > 0 ? ", " : "").append(m.getName()).append(' ').append(m.getAccepted());
        }
        return s.toString();
    }

    /**
     * Clicks the team card on the given event's page and opens the activity it started.
     */
    private static TeamMembers team(int event) {
        EventsPage page = open(eventRow(event));
        page.findViewById(R.id.teammembers).performClick();
        return open(waitForStart(page));
    }

    /** The team card stores the members by status and opens TeamMembers, whose three tabs each reload, and stop their spinner when the backend can't be reached. */
    @Test
    public void teamCardOpensTabsThatEachReload() throws Exception {
        logIn("1", "Asha Rao", "9876500001");
        EventsPage page = open(eventRow(1));
        page.findViewById(R.id.teammembers).performClick();
        Intent next = waitForStart(page);
        assertEquals(TeamMembers.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        // The card click stores each group in db() as "name-number" entries under the keys
        // accepted, rejected and pending2, before TeamMembers opens.
        assertEquals(Arrays.asList("Ravi Kumar-9876500002"), db().getListString("accepted"));
        assertEquals(Arrays.asList("Meera Nair-9876500003"), db().getListString("rejected"));
        assertEquals(Arrays.asList("Vikram Shah-9876500004"), db().getListString("pending2"));

        TeamMembers team = open(next);
        TabLayout tabs = team.findViewById(R.id.dashboard_tab);
        assertEquals("Accepted Rejected Pending", tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        Fragment[] tab = new Fragment[3];
        // Each tab is identified by its fragment class, and anything that is neither Accepted nor
        // Rejected goes to slot 2, so this assumes exactly three fragments.
        for (Fragment f : team.getSupportFragmentManager().getFragments()) {
            tab[f instanceof Accepted ? 0 : f instanceof Rejected ? 1 : 2] = f;
        }
        int[] list = {R.id.accepted, R.id.rejected, R.id.pending};
        // Rows are compared only after all three spinners stop, which means each tab's load has
        // finished.
        waitFor(() -> !refreshing(tab));
        assertEquals("Ravi Kumar 9876500002", rows(tab[0], list[0]));
        assertEquals("Meera Nair 9876500003", rows(tab[1], list[1]));
        assertEquals("Vikram Shah 9876500004", rows(tab[2], list[2]));

        // Membership is changed on the backend, and the reload below must then show the rejected
        // member accepted and the pending member rejected.
        api().updateInvite("1", "3", "y").execute();
        api().updateInvite("1", "4", "n").execute();
        // Calls onRefresh directly, as a pull would, since each tab fragment is the refresh
        // listener.
        for (Fragment f : tab) {
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
        waitFor(() -> !refreshing(tab));
        assertEquals("Ravi Kumar 9876500002, Meera Nair 9876500003", rows(tab[0], list[0]));
        assertEquals("Vikram Shah 9876500004", rows(tab[1], list[1]));
        // With no pending members left, the tab shows its empty view and hides the content.
        assertEquals(View.VISIBLE, tab[2].getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, tab[2].getView().findViewById(R.id.content).getVisibility());

        // After serve(null), each tab's refresh must toast "Team load failed" and still turn its
        // spinner off.
        serve(null);
        for (Fragment f : tab) {
            // The reset is inside the loop so that each tab's own toast is the one checked.
            ShadowToast.reset();
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            assertEquals("Team load failed", waitForToast());
            assertFalse(((SwipeRefreshLayout) f.getView().findViewById(R.id.refresh)).isRefreshing());
        }
    }

    /** A picked contact's number is searched, added to the event and notified. */
    @Test
    public void sendInviteAddsPickedContact() throws Exception {
        logIn("1", "Asha Rao", "9876500001");
        TeamMembers team = teamWithContacts(1);
        // The picked number carries a country code and spaces; the new member then appears as p in
        // places("1").
        assertEquals("Team Member Invite Sent Successfully!", invite(team, "+91 98765 00005"));
        // A successful send dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(places("1"), places("1").contains("Kiran Das p"));
    }

    /** Team member checks: no contact (also in a new dialog after a picked one), invalid number, not found, duplicate, failed notification. */
    @Test
    public void sendInviteChecks() throws Exception {
        logIn("1", "Asha Rao", "9876500001");
        TeamMembers team = teamWithContacts(1);
        assertEquals("Please select a contact", invite(team, null));
        // A dash is refused, and the dialog stays open after the refusal.
        assertEquals("Invalid Number Input!", invite(team, "98765-00005"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // invite() opens a fresh dialog, so this checks that the previous pick does not carry
        // over.
        assertEquals("Please select a contact", invite(team, null));
        assertEquals("This user is not on EventsApp!", invite(team, "9000000000"));
        assertEquals("Cannot Invite A Person Twice!", invite(team, "9876500002"));
        // None of the refused attempts changed event 1's members.
        assertEquals("Ravi Kumar y, Meera Nair n, Vikram Shah p", places("1"));

        logIn("3", "Meera Nair", "9876500003");
        // As a different user on event 3, the send ends in a notification failure, but the member
        // is still stored as pending.
        assertEquals("Notification failed!", invite(teamWithContacts(3), "9876500004"));
        assertTrue(places("3"), places("3").contains("Vikram Shah p"));
    }

    /** Numbers are normalised to ten digits from +91, 91, 0 and spaced forms; others are refused. */
    @Test
    public void normalisesNumbers() {
        logIn("1", "Asha Rao", "9876500001");
        TeamMembers team = teamWithContacts(1);
        // All four forms must reduce to an existing member's ten digits, so the duplicate message
        // proves that normalisation reached the lookup.
        for (String n : new String[]{"+919876500002", "919876500002", "09876500002", "98765 00002"}) {
            assertEquals(n, "Cannot Invite A Person Twice!", invite(team, n));
        }
        // These are either too short or too long once the prefix is removed, so they are refused
        // before any lookup.
        for (String n : new String[]{"98765", "+91987650000", "9876500", "7"}) {
            assertEquals(n, "Invalid Number Input!", invite(team, n));
        }
    }

    /**
     * Returns true while any tab's spinner is still on.
     */
    private static boolean refreshing(Fragment[] tabs) {
        for (Fragment f : tabs) {
            if (((SwipeRefreshLayout) f.getView().findViewById(R.id.refresh)).isRefreshing()) return true;
        }
        return false;
    }

    /**
     * Reads only the laid-out RecyclerView children, as "name number" joined by ", ".
     */
    private static String rows(Fragment tab, int list) {
        RecyclerView rv = tab.getView().findViewById(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            s.append(s.length() > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.name)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.number)).getText());
        }
        return s.toString();
    }

    /**
     * Registered under the contacts authority, it answers the contact lookup for id 7 and the
     * phone query for that contact; writes and type lookups return null or 0.
     */
    public static class Contacts extends ContentProvider {
        /**
         * This is the number returned as contact 7's phone. It is static because Robolectric
         * creates the provider instance, and invite() sets it before each pick.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Contact 7 is reported with HAS_PHONE_NUMBER "1", so the screen goes on to query that
            // contact's phones.
            if (uri.equals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7))) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", "Friend", "1"});
                return c;
            }
            // Every other query gets an empty phone cursor; a row appears only for the Phone URI
            // with the exact selection CONTACT_ID " = 7".
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + " = 7").equals(selection)) {
                c.addRow(new Object[]{"7", number});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The reset ensures that the toast returned comes from this round.
     */
    private static String invite(TeamMembers team, String number) {
        ShadowToast.reset();
        team.findViewById(R.id.sendinvite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (number != null) {
            // The number is set before the picker click so that the phone query returns it.
            Contacts.number = number;
            dialog.findViewById(R.id.number).performClick();
            // Checks that the pick intent targets the contacts list, then returns contact 7's URI
            // as a RESULT_OK answer.
            Intent pick = shadowOf(team).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
            shadowOf(team).receiveResult(pick, Activity.RESULT_OK, new Intent()
                    .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        }
        // Presses the dialog's send button, with or without a picked contact.
        dialog.findViewById(R.id.btn_dialog).performClick();
        // Skips the "Please Wait..." progress toast and waits for the final answer.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals("Please Wait..."));
        return ShadowToast.getTextOfLatestToast();
    }

    private static TeamMembers teamWithContacts(int event) {
        // Registers the provider and grants READ_CONTACTS before the screen opens, so the later
        // pick can read the contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return team(event);
    }
}
