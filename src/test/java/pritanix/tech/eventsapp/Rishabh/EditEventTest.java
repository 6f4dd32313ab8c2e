/*
 * Covers EditEvent in both of its modes: empty, from the dashboard's add button, and filled, from
 * an event page's edit icon. Dates and times are set through the screen's own picker dialogs, and
 * save is fired as a menu item whose toast is read back. The order of check_flieds is pinned down
 * by emptying every field and then filling them one at a time. A save that passes the checks
 * raises no toast itself, so later outcomes are read from the next started screen or from a toast
 * that is waited for.
 */
package pritanix.tech.eventsapp.Rishabh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.R;

public class EditEventTest extends AppTestCase {

    /** EditEvent as EventsPage's edit icon opens it, the page having a dashboard row's extras for event 3. */
    private static EditEvent edit(String id) {
        // Always user 3 with event 3's row, but id and eventid are overwritten with the argument.
        // So edit("9") keeps event 3's fields under an id whose update the server refuses.
        logIn("3", "Meera Nair", "9876500003");
        EventsPage page = open(eventRow(3).putExtra("id", id).putExtra("eventid", id));
        page.findViewById(R.id.event_edit).performClick();
        return open(shadowOf(page).getNextStartedActivity());
    }

    /** EditEvent as the dashboard's add button opens it. */
    private static EditEvent add(String userid) {
        logIn(userid, "Vikram Shah", "9876500004");
        // The dashboard is built and set up here instead of being opened through open.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.add).performClick();
        // The intent started by the add button is opened as the form.
        return open(shadowOf(dash).getNextStartedActivity());
    }

    /** Fills the empty add form: a Party on 9 January 2031 at 13:30, then saves it. */
    private static String fillAndSave(EditEvent e) {
        view(e, R.id.eventname).setText("Garden Lunch");
        view(e, R.id.description).setText("Lunch for the family");
        location(e).setText("Rose Garden");
        view(e, R.id.budget).setText("8000");
        ((Spinner) e.findViewById(R.id.eventtype)).setSelection(7);
        // DatePicker months count from 0, so 2031, 0, 9 is 9 January and reads back as 2031 - 01 -
        // 09.
        pick(e, R.id.fromdate, 2031, 0, 9);
        // For a time field the third argument is unused; 13 and 30 later show on the dashboard as
        // 1:30 PM.
        pick(e, R.id.fromtime, 13, 30, 0);
        pick(e, R.id.todate, 2031, 0, 9);
        // Returns save's latest toast; null means the checks passed.
        return save(e);
    }

    private static TextView view(EditEvent e, int id) {
        return (TextView) e.findViewById(id);
    }

    private static EditText location(EditEvent e) {
        // The location text is in the places fragment's autocomplete input, not in the activity's
        // own layout.
        return (EditText) e.places.getView().findViewById(R.id.place_autocomplete_search_input);
    }

    /** Taps a date or time field and answers its picker with OK. */
    private static void pick(EditEvent e, int field, int a, int b, int c) {
        e.findViewById(field).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog counts as a date picker when it holds pickdate; otherwise it is expected to
        // hold timePicker.
        if (d.findViewById(R.id.pickdate) != null) {
            ((DatePicker) d.findViewById(R.id.pickdate)).updateDate(a, b, c);
        } else {
            ((TimePicker) d.findViewById(R.id.timePicker)).setHour(a);
            ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(b);
        }
        // OK is the positive button; idling the main looper lets whatever the dialog posts reach
        // the field.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String save(EditEvent e) {
        // The reset makes a save that raises no toast return null instead of an older toast.
        ShadowToast.reset();
        e.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The add button opens the empty form; an empty name is refused; Save adds the event, listed in My Events. */
    @Test
    public void addButtonFormAddsEventToMyEvents() {
        EditEvent e = add("4");
        // The add form starts empty.
        assertEquals("", view(e, R.id.eventname).getText().toString());
        assertEquals("Enter Event Name to Continue", save(e));
        assertNull(fillAndSave(e));
        DashboardActivity d = open(waitForStart(e));
        assertEquals("Event Updated Successfully!", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.event_rv_my_events);
        // The adapter may not be set yet, so it is checked for null before its count is read.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // Month 0 shows as 01, and 13:30 shows as 1:30 PM.
        assertEquals(Arrays.asList("Garden Lunch|2031 - 01 - 09 (1:30 PM)"), rows(rv, R.id.event_title, R.id.event_date));
    }

    /** An add for an admin the server does not know is refused. */
    @Test
    public void addByUnknownUserIsRefused() {
        // User 9 is an admin the server does not know.
        EditEvent e = add("9");
        assertNull(fillAndSave(e));
        assertEquals("Event Updation Failed!", waitForToast());
        // After the refusal nothing is started, so the form stays open.
        assertNull(shadowOf(e).getNextStartedActivity());
    }

    /** EditEvent is filled from the page; pickers, the type and save update the event, shown on the Dashboard. */
    @Test
    public void editSavesAndDashboardShowsIt() {
        EditEvent e = edit("3");
        // These values come from the extras EventsPage passed on for event 3.
        assertEquals("Book Launch", view(e, R.id.eventname).getText().toString());
        assertEquals("Launch of a first novel", view(e, R.id.description).getText().toString());
        assertEquals("City Library, Hill Road", location(e).getText().toString());
        assertEquals("15000", view(e, R.id.budget).getText().toString());
        assertEquals("Seminar", ((Spinner) e.findViewById(R.id.eventtype)).getSelectedItem());
        assertEquals("2030 - 05 - 20", view(e, R.id.fromdate).getText().toString());
        assertEquals("10 : 00", view(e, R.id.fromtime).getText().toString());

        view(e, R.id.eventname).setText("Book Launch Night");
        ((Spinner) e.findViewById(R.id.eventtype)).setSelection(7);
        // Month 5 is June, as the fromdate check below shows: 2030 - 06 - 21.
        pick(e, R.id.fromdate, 2030, 5, 21);
        pick(e, R.id.fromtime, 9, 5, 0);
        pick(e, R.id.todate, 2030, 5, 21);
        assertEquals("2030 - 06 - 21", view(e, R.id.fromdate).getText().toString());
        // The form pads hour and minute to two digits, while the dashboard shows 9:05 AM.
        assertEquals("09 : 05", view(e, R.id.fromtime).getText().toString());
        e.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The intent is taken before the toast is read, because waitForStart is what waits for the
        // save to finish.
        Intent next = waitForStart(e);
        assertEquals("Event Updated Successfully!", ShadowToast.getTextOfLatestToast());
        DashboardActivity d = open(next);
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.event_rv_my_events);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED specs; together with the layout that follows, the
        // adapter's rows become children, so getChildAt(0) exists.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        assertEquals("Book Launch Night", ((TextView) rv.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
        assertEquals("2030 - 06 - 21 (9:05 AM)", ((TextView) rv.getChildAt(0).findViewById(R.id.event_date)).getText().toString());
        // Type index 7, set above, is shown with the party drawable.
        assertEquals(R.drawable.party, shadowOf(((ImageView) rv.getChildAt(0).findViewById(R.id.event_pic)).getDrawable()).getCreatedFromResId());
    }

    /** check_flieds stops at the first empty field in its order; an unknown event's update is refused. */
    @Test
    public void emptyFieldsInOrderThenRefusedUpdate() {
        // Event 3's fields under id 9, so every check can pass and still end in a refused update.
        EditEvent e = edit("9");
        view(e, R.id.eventname).setText("");
        view(e, R.id.description).setText("");
        view(e, R.id.fromdate).setText("");
        location(e).setText("");
        view(e, R.id.budget).setText("");
        // The name is checked first, then description, location, start date, end date and budget;
        // each step fills only the field just named.
        assertEquals("Enter Event Name to Continue", save(e));
        view(e, R.id.eventname).setText("Book Launch");
        assertEquals("Enter Event Description to Continue", save(e));
        view(e, R.id.description).setText("Launch");
        assertEquals("Enter Event Location to Continue", save(e));
        location(e).setText("City Library");
        assertEquals("Enter Event Start Date to Continue", save(e));
        pick(e, R.id.fromdate, 2030, 4, 20);
        assertEquals("Enter Event End Date to Continue", save(e));
        pick(e, R.id.todate, 2030, 4, 20);
        assertEquals("Enter Event Budget to Continue", save(e));
        view(e, R.id.budget).setText("15000");
        // Once all checks pass, save itself raises no toast; the refusal arrives later.
        assertNull(save(e));
        assertEquals("Event Updation Failed!", waitForToast());
        assertNull(shadowOf(e).getNextStartedActivity());
    }
}
