/*
 * Opens the tasks screen the way the event page's tasks card does and checks what its Pending and
 * Completed tabs list. Each tab's RecyclerView is read through the shared rows helper, with the
 * four TASK views joined by "|". A reload is detected by the tab's adapter being replaced, so each
 * pull first keeps the old adapter and then waits for a different one. The served body is switched
 * between pulls to cover a complete answer, a partly broken one, non-JSON, and an answer that
 * arrives after the screen is gone.
 */
package pritanix.tech.eventsapp.Old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.EventsPage;

public class EventTaskTest extends AppTestCase {

    /** A task row: title|description|assigned|completetd. */
    private static final int[] TASK = {R.id.task_title, R.id.task_date, R.id.task_admin, R.id.task_completed};

    /** EventTask as EventsPage's tasks card opens it, the page having a dashboard row's extras. */
    private static EventTask tasks(String id) {
        // Every call logs in as user 1; only the event row changes with id.
        logIn("1", "Asha Rao", "9876500001");
        EventsPage page = open(eventRow(Integer.parseInt(id)));
        page.findViewById(R.id.event_task_button).performClick();
        // The started intent is opened as a real activity, so the screen gets the extras that
        // EventsPage put.
        return open(shadowOf(page).getNextStartedActivity());
    }

    private static int emptyVisibility(RecyclerView rv) {
        // The empty view is looked up two parents above the list, beside the list's refresh
        // container, so a change in that nesting breaks this helper.
        return ((View) rv.getParent().getParent()).findViewById(R.id.empty).getVisibility();
    }

    /** Tabs Pending and Completed list the event's tasks; pulling down reloads them. */
    @Test
    public void tasksCardShowsPendingAndCompletedTabs() throws Exception {
        EventTask t = tasks("1");
        TabLayout tabs = (TabLayout) t.findViewById(R.id.task_tab);
        assertEquals("Pending", tabs.getTabAt(0).getText());
        assertEquals("Completed", tabs.getTabAt(1).getText());
        RecyclerView pending = (RecyclerView) t.findViewById(R.id.task_pending_rv);
        RecyclerView done = (RecyclerView) t.findViewById(R.id.task_completed_rv);
        List<String> shown = Arrays.asList("Book caterer|Dinner for 200 guests|Ravi Kumar|n",
                "Hire DJ|Music for the evening|Vikram Shah|n");
        assertEquals(shown, rows(pending, TASK));
        assertEquals(Arrays.asList("Print cards|300 invitation cards|Ravi Kumar|y"), rows(done, TASK));
        assertEquals(View.GONE, emptyVisibility(pending));
        assertEquals(View.GONE, emptyVisibility(done));

        // Each reload sets a new adapter, so the adapter's identity marks when the pulled answer
        // has been handled.
        RecyclerView.Adapter before = pending.getAdapter();
        pull((SwipeRefreshLayout) t.findViewById(R.id.swip_pending));
        waitFor(() -> pending.getAdapter() != before);
        assertEquals(shown, rows(pending, TASK));
    }

    /** Late or bad answers: a pull before any answer, a task missing a field (the complete ones are listed), no JSON (none listed), and leaving before the answer. */
    @Test
    public void lateOrBadAnswers() throws Exception {
        // The screen opens under serve(null); the pulls in the loop then run with the bodies
        // served below.
        serve(null);
        EventTask t = tasks("1");
        RecyclerView pending = (RecyclerView) t.findViewById(R.id.task_pending_rv);
        RecyclerView done = (RecyclerView) t.findViewById(R.id.task_completed_rv);
        // The second task has only a title, so only the first task is expected in the lists.
        serve("{\"data\":[{\"title\":\"Book caterer\",\"description\":\"Dinner\",\"task_id\":\"1\","
                + "\"completetd\":\"n\",\"assigned_to\":\"Ravi Kumar\"},{\"title\":\"Hire DJ\"}]}");
        // The first round expects the complete task alone; the second round, after "oops" is
        // served at the end of the loop, expects empty lists.
        for (String answer : new String[]{"Book caterer|Dinner|Ravi Kumar|n", null}) {
            RecyclerView.Adapter[] before = {pending.getAdapter(), done.getAdapter()};
            pull((SwipeRefreshLayout) t.findViewById(R.id.swip_pending));
            pull((SwipeRefreshLayout) t.findViewById(R.id.swip_completed));
            // Both tabs get the same served body, so each lists the same task whatever its
            // completetd value is.
            waitFor(() -> pending.getAdapter() != before[0] && done.getAdapter() != before[1]);
            List<String> shown = answer == null ? Arrays.asList() : Arrays.asList(answer);
            assertEquals(shown, rows(pending, TASK));
            assertEquals(shown, rows(done, TASK));
            // No dialog opened by the loads may still be showing after either answer.
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
            serve("oops");
        }

        EventsPage page = open(eventRow(1));
        page.findViewById(R.id.event_task_button).performClick();
        holdAnswers();
        // The screen is set up and destroyed while the answer is held; answerLate then delivers
        // that answer to the destroyed screen, and the test passes if nothing is raised.
        Robolectric.buildActivity(EventTask.class, shadowOf(page).getNextStartedActivity()).setup().destroy();
        answerLate();
    }

    /** An event with no tasks keeps both tabs' empty views. */
    @Test
    public void noTasksShowsEmptyViews() {
        EventTask t = tasks("3");
        RecyclerView pending = (RecyclerView) t.findViewById(R.id.task_pending_rv);
        RecyclerView done = (RecyclerView) t.findViewById(R.id.task_completed_rv);
        // Event 3 is expected to list no task in either tab.
        assertEquals(0, rows(pending, TASK).size() + rows(done, TASK).size());
        assertEquals(View.VISIBLE, emptyVisibility(pending));
        assertEquals(View.VISIBLE, emptyVisibility(done));
    }
}
