package pritanix.tech.eventsapp.Old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.EventsPage;

public class EventTaskTest extends AppTestCase {

    /** EventTask as EventsPage's tasks card opens it, the page having a dashboard row's extras. */
    private static EventTask tasks(String id) {
        logIn("1", "Asha Rao", "9876500001");
        EventsPage page = open(eventRow(Integer.parseInt(id)));
        page.findViewById(R.id.event_task_button).performClick();
        return open(shadowOf(page).getNextStartedActivity());
    }

    /** The rows shown (title|description|assigned|completetd) once the tab's data arrived. */
    private static List<String> rows(RecyclerView rv) {
        waitFor(() -> rv.getAdapter() != null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            rows.add(text(c, R.id.task_title) + "|" + text(c, R.id.task_date) + "|"
                    + text(c, R.id.task_admin) + "|" + text(c, R.id.task_completed));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int emptyVisibility(RecyclerView rv) {
        return ((View) rv.getParent().getParent()).findViewById(R.id.empty).getVisibility();
    }

    /** J15: tabs Pending and Completed list the event's tasks; pulling down reloads them. */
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
        assertEquals(shown, rows(pending));
        assertEquals(Arrays.asList("Print cards|300 invitation cards|Ravi Kumar|y"), rows(done));
        assertEquals(View.GONE, emptyVisibility(pending));
        assertEquals(View.GONE, emptyVisibility(done));

        RecyclerView.Adapter before = pending.getAdapter();
        pull((SwipeRefreshLayout) t.findViewById(R.id.swip_pending));
        waitFor(() -> pending.getAdapter() != before);
        assertEquals(shown, rows(pending));
    }

    /** An event with no tasks keeps both tabs' empty views. */
    @Test
    public void noTasksShowsEmptyViews() {
        EventTask t = tasks("3");
        RecyclerView pending = (RecyclerView) t.findViewById(R.id.task_pending_rv);
        RecyclerView done = (RecyclerView) t.findViewById(R.id.task_completed_rv);
        assertEquals(0, rows(pending).size() + rows(done).size());
        assertEquals(View.VISIBLE, emptyVisibility(pending));
        assertEquals(View.VISIBLE, emptyVisibility(done));
    }
}
