/*
 * Follows the invitees card from an event page through InviteeList's three tabs to
 * SelectMultipleContacts. There, contacts are ticked with guest counts and invited by SMS or
 * WhatsApp; the tests also cover resending to pending invitees. A test ContentProvider, registered
 * under the contacts authority before each test, serves the phone's contacts, and the shadow
 * SubscriptionManager's active list sets the SIMs. Permission requests are answered through the
 * activity result the framework delivers. Sent messages are read from Sms.sent, which each test
 * starts empty, and the stored invitee lists are read from TinyDB through db().
 */
package pritanix.tech.eventsapp.Rishabh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;

public class InviteeListTest extends AppTestCase {

    /** The phone's contacts: +91, 91, spaced, repeated, 0-prefixed and short numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Flat name and number pairs; query reads them two at a time, so the array must have an
         * even length.
         */
        static String[] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the display-name and number columns, whatever projection,
            // selection or order is requested.
            MatrixCursor c = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (int i = 0; i < rows.length; i += 2) c.addRow(new Object[]{rows[i], rows[i + 1]});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void phone() {
        // Sms.sent is static, so it is cleared before each test.
        Sms.sent.clear();
        // Six entries, of which the app's filter keeps only Amit Roy, Bela Sen and Zara Khan,
        // sorted by name. The 0-prefixed and five-digit numbers are dropped, and Zara's second
        // entry repeats her first number.
        Contacts.rows = new String[]{"Zara Khan", "+91 98123 00011", "Amit Roy", "919812300012", "Bela Sen", "98123 00013",
                "Zara Khan", "9812300011", "Chetan Das", "09812300014", "Dev", "98123"};
        // Registered under ContactsContract.AUTHORITY so that the app's contacts query reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Each test starts as user 1, the admin of event 1.
        logIn("1", "Asha Rao", "9876500001");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answers the activity's last permission request as the user does, through the system's reply. */
    private static void answer(Activity a, boolean grant) {
        // The last request holds the permission names; every result is set to the same grant or
        // denial.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well makes later permission checks see the grant.
        if (grant) shadowOf(app()).grantPermissions(r.requestedPermissions);
        // The request was started as an activity, so replying to it with the names and results
        // extras routes the answer to the activity's permission callback.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The event page's invitees card, READ_PHONE_STATE granted when asked, as far as InviteeList. */
    private static InviteeList invitees(int event) {
        // Nothing is granted beforehand, so the card asks for the permission and answer grants it.
        EventsPage page = open(eventRow(event));
        page.findViewById(R.id.event_invitee_button).performClick();
        answer(page, true);
        InviteeList list = open(waitForStart(page));
        // The list is returned only after every tab's refresh spinner has stopped.
        waitFor(() -> !refreshing(list));
        return list;
    }

    private static boolean refreshing(InviteeList list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Each tab fragment's view must contain a SwipeRefreshLayout with id refresh.
            if (((SwipeRefreshLayout) f.getView().findViewById(R.id.refresh)).isRefreshing()) return true;
        }
        return false;
    }

    /** InviteeList's send invite, permissions held, through the "understood" dialog to SelectMultipleContacts. */
    private static SelectMultipleContacts contacts(InviteeList list) {
        // All four permissions are granted up front, so send invite goes straight to the
        // understood dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        list.findViewById(R.id.sendinvite).performClick();
        tap(R.id.understood);
        // The understood button starts SelectMultipleContacts; idling the looper lets the contacts
        // load.
        SelectMultipleContacts c = open(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Sets the phone's active SIMs; none is the empty list of Android 11 and later, null the older Android's no list. */
    private static void sims(int... ids) {
        // sims((int[]) null) sets no list, sims() sets an empty list, and sims(11, 22) sets two
        // SIMs with ids 11 and 22.
        List<SubscriptionInfo> l = ids == null ? null : new ArrayList<>();
        for (int id : ids == null ? new int[0] : ids) l.add(SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo());
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(l);
    }

    private static String rows(Activity a, int list, int... fields) {
        RecyclerView rv = a.findViewById(list);
        // An exact width and an unspecified height lay out every row as a child, so getChildCount
        // covers the whole list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (int f : fields) {
                // A row's first field is preceded by ", " (except at the very start) and every
                // other field by a space, giving, for example, "Anil Mehta Allowed Guests: 4,
                // Sunita Iyer Allowed Guests: 2".
                s.append(s.length() == 0 ? "" : f == fields[0] ? ", " : " ")
                        .append(((TextView) rv.getChildAt(i).findViewById(f)).getText());
            }
        }
        return s.toString();
    }

    private static View row(Activity a, int list, int position, int field) {
        // Goes through the holder at that adapter position, so the row must already be laid out.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(field);
    }

    /** Touches a contact's count (so its watcher writes into that row), types the text, and optionally ticks it. */
    private static void count(SelectMultipleContacts c, int position, String text, boolean tick) {
        EditText allowed = (EditText) row(c, R.id.contacts, position, R.id.allowed);
        // The down and up touches come before setText so that the row's watcher writes into this
        // row.
        allowed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        allowed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        allowed.setText(text);
        // The box is ticked after the count is typed, so the tick sees the new count.
        if (tick) row(c, R.id.contacts, position, R.id.select).performClick();
    }

    private static SearchView search(SelectMultipleContacts c) {
        return (SearchView) ((Toolbar) c.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private static Dialog save(SelectMultipleContacts c) {
        ShadowToast.reset();
        c.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Returns the latest dialog, which is still the previous one when save shows none.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the views in the latest dialog, in order, and returns that dialog. */
    private static Dialog tap(int... ids) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Called with no ids, it only returns the latest dialog.
        for (int id : ids) d.findViewById(id).performClick();
        return d;
    }

    private static String lists() {
        // Prints the stored attending, notattending and pending lists as "[...] [...] [...]".
        return db().getListString("attending") + " " + db().getListString("notattending") + " " + db().getListString("pending");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Invitees card → permission (refused, then granted) → lists stored → three tabs; headcount sums the going guests; an unreachable backend stops each tab's spinner. */
    @Test
    public void inviteeCardOpensTabsAndHeadcount() throws Exception {
        // invitees is not used here, so that the refused request can be checked first.
        EventsPage page = open(eventRow(1));
        page.findViewById(R.id.event_invitee_button).performClick();
        answer(page, false);
        // A denied permission only raises a toast; the card is tapped again and the permission
        // granted.
        assertEquals("Cannot proceed without this permission.", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.event_invitee_button).performClick();
        answer(page, true);
        // The intent carries the event's id and name for InviteeList.
        Intent next = waitForStart(page);
        assertEquals("1 Sister Wedding", next.getStringExtra("id") + " " + next.getStringExtra("name"));
        // The lists are already stored before InviteeList opens.
        assertEquals("[Anil Mehta-4-3-1-1-1-attending, Sunita Iyer-2-2-1-1-0-attending] [Rahul Verma-2-0-0-0-0-not going]"
                + " [Pooja Singh-3-0-0-0-0-pending-9812300004-4, Deepak Joshi-1-0-0-0-0-pending-9812300005-5]", lists());

        InviteeList list = open(next);
        TabLayout tabs = list.findViewById(R.id.dashboard_tab);
        assertEquals("Attending, Not Attending, Pending", tabs.getTabAt(0).getText() + ", "
                + tabs.getTabAt(1).getText() + ", " + tabs.getTabAt(2).getText());
        // Also waits for list.male to leave "0", so the headcount dialog below has its counts.
        waitFor(() -> !refreshing(list) && !"0".equals(list.male));
        assertEquals("Anil Mehta Allowed Guests: 4, Sunita Iyer Allowed Guests: 2",
                rows(list, R.id.attending, R.id.name, R.id.allowed));
        assertEquals("Rahul Verma", rows(list, R.id.notattending, R.id.name));
        assertEquals("Pooja Singh, Deepak Joshi", rows(list, R.id.pending, R.id.name));

        list.findViewById(R.id.totalcountButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The counts are the sums of the third to fifth numbers of the two attending entries: 1+1
        // = 2, 1+1 = 2 and 1+0 = 1, for a total of 5.
        assertEquals("Event Name: Sister Wedding 2 2 1 = 5", text(d, R.id.eventtitle) + " " + text(d, R.id.malecount)
                + " " + text(d, R.id.femalecount) + " " + text(d, R.id.babycount) + " = " + text(d, R.id.totalcount));

        serve(null);
        // Each tab is refreshed by hand with nothing served, and each must show its own failure
        // toast.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            ShadowToast.reset();
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            assertEquals("Invitee load failed", waitForToast());
        }
        // After the failures, no spinner is left running.
        assertFalse(refreshing(list));
    }

    /** Invitee checks: an event without invitees opens empty tabs, and resend finds no pending invitee. */
    @Test
    public void eventWithoutInviteesOpensEmptyTabs() {
        // Event 3 has no invitees, so all three stored lists are empty.
        InviteeList list = invitees(3);
        assertEquals("[] [] []", lists());
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            assertEquals(View.VISIBLE, f.getView().findViewById(R.id.empty).getVisibility());
        }
        list.findViewById(R.id.resend).performClick();
        assertEquals("No Pending Invites", ShadowToast.getTextOfLatestToast());
        // With nothing pending, no confirmation dialog appears and no SMS is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Sms.sent.isEmpty());
    }

    /** Send invite → four permissions → "understood" → contacts → search → two ticked with counts, one renamed with a '-' → SMS each on the chosen SIM; the renamed one is then pending under that name. */
    @Test
    public void invitesTickedContactsBySmsOnChosenSim() {
        InviteeList list = invitees(1);
        // Two SIMs make the invite end at a SIM chooser.
        sims(11, 22);
        list.findViewById(R.id.sendinvite).performClick();
        // Send invite asks for four permissions in one request.
        assertEquals(4, shadowOf(list).getLastRequestedPermission().requestedPermissions.length);
        answer(list, true);
        tap(R.id.understood);
        // The understood flag stays false after the dialog.
        assertFalse(db().getBoolean("understood"));
        SelectMultipleContacts c = open(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Three of the six contacts remain after filtering.
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.contacts)).getAdapter().getItemCount());

        SearchView search = search(c);
        // A matching query raises no toast.
        search.setQuery("zara", true);
        assertNull(ShadowToast.getTextOfLatestToast());
        search.setQuery("xyz", true);
        assertEquals("No contacts found!", ShadowToast.getTextOfLatestToast());
        // A query with no match raises a toast and clears the search box.
        assertEquals("", search.getQuery().toString());

        // Position 0 is Amit Roy and position 2 is Zara Khan, who is renamed before her count is
        // set.
        count(c, 0, "3", true);
        ((EditText) row(c, R.id.contacts, 2, R.id.name)).setText("Zara-Ali Khan");
        count(c, 2, "2", true);
        Dialog confirm = save(c);
        // The two ticked contacts give the number in the confirmation.
        assertEquals("Are you sure you want to invite 2 people?", text(confirm, R.id.notif));
        tap(R.id.yes);
        // The second SIM is chosen, so both messages carry id 22.
        tap(R.id.sim2, R.id.done);
        waitFor(c::isFinishing);
        assertEquals("Event Invite(s) Sent!", ShadowToast.getTextOfLatestToast());
        // Each entry holds the SIM id and number, then the name, event, sender and RSVP id; the
        // renamed contact keeps the '-' in its name.
        assertEquals(Arrays.asList("22 9812300012: Amit Roy, Sister Wedding, Asha Rao, 7",
                "22 9812300011: Zara-Ali Khan, Sister Wedding, Asha Rao, 8"), Sms.sent);

        // Refreshing every tab reloads the lists so that they include the new invitees.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
        waitFor(() -> !refreshing(list));
        // The new pending invitees follow the old ones with their typed counts, and the '-' in
        // Zara-Ali Khan survives the reload.
        assertEquals("Pooja Singh 3, Deepak Joshi 1, Amit Roy 3, Zara-Ali Khan 2",
                rows(list, R.id.pending, R.id.name, R.id.allowed).replace("Allowed Guests: ", ""));
        // Position 3 is Zara-Ali Khan; the dialog shows the new name with her number.
        row(list, R.id.pending, 3, R.id.resend).performClick();
        assertEquals("Resend event invite to 'Zara-Ali Khan'? Phone number: 9812300011",
                text(tap(), R.id.notif) + " " + text(tap(), R.id.notify));
    }

    /** One ticked contact may go by WhatsApp, which gets the invite and its RSVP link. */
    @Test
    public void invitesOneContactByWhatsApp() {
        // A WhatsApp package is installed in the shadow package manager, so the dialog offers
        // WhatsApp.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsapp);
        SelectMultipleContacts c = contacts(invitees(1));
        count(c, 1, "4", true);
        // With WhatsApp installed, the confirmation mentions sharing options.
        assertEquals("(Sharing options available upon clicking YES)", text(save(c), R.id.notify));
        assertEquals(View.VISIBLE, tap(R.id.yes).findViewById(R.id.whatsapp).getVisibility());
        tap(R.id.whatsapp);
        Intent send = waitForStart(c);
        assertEquals(Intent.ACTION_SEND + " com.whatsapp 919812300013@s.whatsapp.net",
                send.getAction() + " " + send.getPackage() + " " + send.getStringExtra("jid"));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message greets the contact, names the event and ends with the RSVP link for id 7.
        assertTrue(body, body.startsWith("Hi Bela Sen! You have been invited to an event (Sister Wedding)")
                && body.endsWith("RSVP.php?id=7"));
        assertTrue(c.isFinishing());
        // A WhatsApp invite adds nothing to Sms.sent.
        assertTrue(Sms.sent.isEmpty());
    }

    /** Both number filters: +91, 91 and spaced forms give ten digits; 0-prefixed and short ones are dropped; contacts sorted, repeats once. */
    @Test
    public void numberFilters() {
        // Each row shows its number as ten digits and the default count of 5.
        SelectMultipleContacts c = contacts(invitees(1));
        assertEquals("Amit Roy Number: 9812300012 5, Bela Sen Number: 9812300013 5, Zara Khan Number: 9812300011 5",
                rows(c, R.id.contacts, R.id.name, R.id.number, R.id.allowed));
        ContactsAdapter.ViewHolder h = (ContactsAdapter.ViewHolder)
                ((RecyclerView) c.findViewById(R.id.contacts)).findViewHolderForAdapterPosition(0);
        StringBuilder s = new StringBuilder();
        // The filter is tried on the raw phone forms: 91 or +91 prefixes and spaces are stripped
        // down to ten digits, while 0-prefixed and five-digit numbers give null.
        for (String n : new String[]{"+91 98123 00011", "919812300012", "98123 00013", "09812300014", "98123"}) {
            s.append(h.filter(n)).append(' ');
        }
        assertEquals("9812300011 9812300012 9812300013 null null ", s.toString());
    }

    /** Ticking needs a non-empty, non-zero count; save needs a tick, and counts still valid; an emptied count is shown and searched again. */
    @Test
    public void tickAndSaveChecks() {
        SelectMultipleContacts c = contacts(invitees(1));
        CheckBox first = (CheckBox) row(c, R.id.contacts, 0, R.id.select);
        // With nothing ticked, save raises a toast and opens no dialog; the dialog returned here
        // is the one shown before, and later failed saves must return that same dialog.
        Dialog none = save(c);
        assertEquals("No contacts selected!", ShadowToast.getTextOfLatestToast());
        // An empty count blocks the tick with a toast and leaves the box unchecked; a zero count
        // does the same on the next step.
        count(c, 0, "", true);
        assertEquals("Field cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isChecked());
        count(c, 0, "0", true);
        assertEquals("Invitee number should be non-zero!", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isChecked());
        count(c, 0, "2", true);
        assertTrue(first.isChecked());
        // Changing a ticked row's count to 0 or empty is caught at save with one combined message,
        // and no new dialog appears.
        for (String bad : new String[]{"0", ""}) {
            count(c, 0, bad, false);
            assertEquals(none, save(c));
            assertEquals("Field cannot be empty and Invitee number should be non-zero!", ShadowToast.getTextOfLatestToast());
        }
        count(c, 0, "2", false);
        assertEquals("Are you sure you want to invite 1 people?", text(save(c), R.id.notif));

        // Bela's count is emptied without ticking; after the rebind her row shows an empty count,
        // while the others keep 2 and the default 5.
        count(c, 1, "", false);
        ((RecyclerView) c.findViewById(R.id.contacts)).getAdapter().notifyDataSetChanged();
        assertEquals("Amit Roy 2, Bela Sen , Zara Khan 5", rows(c, R.id.contacts, R.id.name, R.id.allowed));
        ShadowToast.reset();
        // Searching for the emptied contact still finds her, so no toast appears.
        search(c).setQuery("bela", true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A phone whose numbers all fail the filter keeps the empty view; save and search find nothing to pick. */
    @Test
    public void noContactsToPick() {
        // The only contact has a 0-prefixed number, which the filter drops, so the list is empty.
        Contacts.rows = new String[]{"Chetan Das", "09812300014"};
        SelectMultipleContacts c = contacts(invitees(1));
        assertEquals(View.VISIBLE, c.findViewById(R.id.empty).getVisibility());
        save(c);
        assertEquals("No contacts selected!", ShadowToast.getTextOfLatestToast());
        search(c).setQuery("chetan", true);
        // A search with nothing listed leaves the screen open.
        assertFalse(c.isFinishing());
    }

    /** Sending invites: no SIM (no list, or an empty one) stops it; one SIM, inserted after the screen opened, sends at once; Yes tapped twice gets a reply count that does not match, so nothing is sent. */
    @Test
    public void inviteSimPathsAndReplyMismatch() {
        InviteeList list = invitees(1);
        // one keeps the last screen from the loop, which is the one opened with an empty SIM list.
        SelectMultipleContacts one = null;
        // null stands for older Android's missing list and {} for the empty list on newer
        // versions; only null raises a toast when the screen opens.
        for (int[] none : new int[][]{null, {}}) {
            sims(none);
            ShadowToast.reset();
            SelectMultipleContacts c = one = contacts(list);
            assertEquals(none == null ? "No SIM inserted. You won't be able to send SMS!" : null, ShadowToast.getTextOfLatestToast());
            count(c, 0, "2", true);
            save(c);
            // Yes followed by SMS with no SIM raises a toast and leaves the screen open.
            tap(R.id.yes, R.id.sms);
            assertEquals("No SIM inserted. Please insert a SIM and try again!", ShadowToast.getTextOfLatestToast());
            assertFalse(c.isFinishing());
        }

        // A SIM inserted after the screen opened is still found when sending.
        sims(11);
        Dialog confirm = save(one);
        tap(R.id.yes, R.id.sms);
        // With one SIM no chooser opens, so the confirmation is still the latest dialog.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        waitFor(one::isFinishing);
        // The invite is sent on SIM 11 with Amit Roy's RSVP id, 7.
        assertEquals(Arrays.asList("11 9812300012: Amit Roy, Sister Wedding, Asha Rao, 7"), Sms.sent);

        SelectMultipleContacts twice = contacts(list);
        count(twice, 1, "2", true);
        count(twice, 2, "2", true);
        save(twice);
        // With Yes tapped twice, the reply count does not match: the screen closes with a toast
        // and nothing is added to Sms.sent.
        tap(R.id.yes, R.id.yes);
        waitFor(twice::isFinishing);
        assertEquals("Invalid Response Returned!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Sms.sent.size());
    }

    /** Resend → confirm → SIM (none: stops; one: at once; two: chooser) → one SMS per pending invitee with its RSVP id. */
    @Test
    public void resendsToAllPending() {
        InviteeList list = invitees(1);
        // sims() with no ids sets an empty list, meaning no SIM.
        sims();
        list.findViewById(R.id.resend).performClick();
        // The confirmation reads "Resend invites?", and its Yes stops at the SIM check.
        assertEquals("Resend invites?", text(tap(R.id.yes), R.id.notif));
        assertEquals("No SIM inserted. Please insert a SIM and try again!", ShadowToast.getTextOfLatestToast());

        sims(11);
        list.findViewById(R.id.resend).performClick();
        tap(R.id.yes);
        // With one SIM the resend goes out at once to every pending invitee, each with its own
        // RSVP id, 4 and 5.
        assertEquals("Invites resent!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("11 9812300004: Pooja Singh, Sister Wedding, Asha Rao, 4",
                "11 9812300005: Deepak Joshi, Sister Wedding, Asha Rao, 5"), Sms.sent);

        Sms.sent.clear();
        sims(11, 22);
        list.findViewById(R.id.resend).performClick();
        tap(R.id.yes);
        // With two SIMs the chooser appears, and choosing sim2 sends both messages on SIM 22.
        tap(R.id.sim2, R.id.done);
        assertEquals(Arrays.asList("22 9812300004: Pooja Singh, Sister Wedding, Asha Rao, 4",
                "22 9812300005: Deepak Joshi, Sister Wedding, Asha Rao, 5"), Sms.sent);
    }

    /** A pending row's resend → Yes → SMS asks SEND_SMS (refused: stops; granted with no SIM: stops; with SIMs, reopened: chooser, first by default); WhatsApp missing opens its store page. */
    @Test
    public void resendsToOnePending() {
        // There is no SIM from the start, so granting SEND_SMS still ends at the no-SIM message.
        sims();
        InviteeList list = invitees(1);
        for (boolean grant : new boolean[]{false, true}) {
            // Position 1 is Deepak Joshi.
            row(list, R.id.pending, 1, R.id.resend).performClick();
            Dialog d = tap();
            assertEquals("Resend event invite to 'Deepak Joshi'? Phone number: 9812300005",
                    text(d, R.id.notif) + " " + text(d, R.id.notify));
            tap(R.id.yes, R.id.sms);
            // Choosing SMS asks for a permission first; a refusal raises the permission toast, and
            // a grant reaches the no-SIM toast.
            answer(list, grant);
            assertEquals(grant ? "No SIM inserted. Please insert a SIM and try again!" : "Cannot proceed without this permission.",
                    ShadowToast.getTextOfLatestToast());
        }
        sims(11, 22);
        // Denying READ_PHONE_STATE makes the card ask for it again, so answer grants it inside
        // invitees.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        list = invitees(1);
        row(list, R.id.pending, 1, R.id.resend).performClick();
        tap(R.id.yes, R.id.sms);
        // The chooser is open, and Done without a choice sends on the first SIM, 11.
        tap(R.id.done);
        assertEquals("Event Invite(s) Sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("11 9812300005: Deepak Joshi, Sister Wedding, Asha Rao, 5"), Sms.sent);

        row(list, R.id.pending, 0, R.id.resend).performClick();
        // Position 0 is Pooja Singh; WhatsApp is not installed in this test.
        tap(R.id.yes, R.id.whatsapp);
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(list).getNextStartedActivity();
        // The fallback opens WhatsApp's store page through a market: link.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.whatsapp", store.getAction() + " " + store.getData());
    }
}
