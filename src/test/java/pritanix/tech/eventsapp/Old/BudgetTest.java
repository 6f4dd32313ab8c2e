/*
 * Drives the budget screen reached from event 1's budget card and reads its list rows as "title
 * total" strings. Two screens are opened from the same intent so that one can go stale. After the
 * first screen deletes a title and reloads without it, the second still lists that title, and its
 * own delete of the row must be refused with a toast.
 */
package pritanix.tech.eventsapp.Old;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;

public class BudgetTest extends AppTestCase {

    /**
     * Each row's title and total are joined by one space, so the list prints as, for example,
     * "Catering 150000".
     */
    private static List<String> rows(BudgetActivity budget) {
        LinearLayout list = (LinearLayout) budget.findViewById(R.id.budget_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.budget_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.budget_total)).getText());
        }
        return rows;
    }

    private static void delete(BudgetActivity budget, int row) {
        ((LinearLayout) budget.findViewById(R.id.budget_list)).getChildAt(row)
                .findViewById(R.id.budget_delete).performClick();
        // The row's delete button only opens a confirmation dialog; nothing is deleted until its
        // Yes is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    @Test // Totals per title; a delete reloads without that title; a stale screen's delete is refused
    public void deleteCategoryReloadsAndRefusedDeleteToasts() {
        Intent intent = ExpensesTest.fromEventsPage(R.id.event_budegt_button);
        BudgetActivity budget = open(intent);
        BudgetActivity stale = open(intent);
        waitFor(() -> rows(budget).size() == 5 && rows(stale).size() == 5);
        assertEquals("[Catering 150000, Decoration 30000, Music 25000, Groceries 6500, Return gifts 5000]",
                rows(budget).toString());

        // Row 3 is Groceries 6500, the fourth of the five rows checked above.
        delete(budget, 3);
        waitFor(() -> rows(budget).size() == 4);
        assertEquals("[Catering 150000, Decoration 30000, Music 25000, Return gifts 5000]", rows(budget).toString());

        // The stale screen still shows Groceries at row 3, although the first screen has already
        // deleted it.
        delete(stale, 3);
        assertEquals("Failed to delete expenses!", waitForToast());
        assertEquals(5, rows(stale).size());
    }
}
