/*
 * Walks the expense screens reached from event 1's expense card: the major-expense list,
 * AddExpense in add and edit modes, deletion, and the shopping-items list. Lists are read as
 * "title|item|quantity|cost" strings through the shared rows helper, and a row is found by its
 * item text. Each save or delete starts a new list screen, so every step opens the intent the
 * previous screen started before checking anything. BudgetTest also uses fromEventsPage to reach
 * its own screen from a different card.
 */
package pritanix.tech.eventsapp.Old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pritanix.tech.eventsapp.AppTestCase;
import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.EventsPage;

public class ExpensesTest extends AppTestCase {

    /** fragment_major_expense's list: the <fragment> tag gives its root view the tag's id. */
    private static final int MAJOR = R.id.major_expense;

    /** EventsPage as Fragment_events_with_you's row tap opens it for event 1, with its card tapped. */
    static Intent fromEventsPage(int card) {
        // User 1 is logged in first; the tapped card's started intent is returned unopened, so
        // each caller chooses how to open it.
        logIn("1", "Asha Rao", "9876500001");
        Activity page = open(eventRow(1));
        page.findViewById(card).performClick();
        return waitForStart(page);
    }

    /** The rows' texts (title|item|quantity|cost) once the list screen's data arrived. */
    private static List<String> rows(Activity screen, int list) {
        return rows((RecyclerView) screen.findViewById(list),
                R.id.expense_title, R.id.expense_item, R.id.expense_quantity, R.id.expense_cost);
    }

    /** The row of this item, once the list screen's data arrived. */
    private static View row(Activity screen, int list, String item) {
        // Called only for its wait; the list it returns is not used.
        rows(screen, list);
        RecyclerView rv = (RecyclerView) screen.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.expense_item).equals(item)) return rv.getChildAt(i);
        }
        // An item missing from the shown rows fails the test here instead of returning null.
        throw new AssertionError("no row " + item);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens AddExpense from the row and waits until fetchexpense filled it. */
    private static AddExpense edit(Activity list, int rv, String item) {
        // Tapping a row starts AddExpense for that expense.
        row(list, rv, item).performClick();
        AddExpense edit = open(waitForStart(list));
        // The fetch fills the item field, so once that field shows the tapped item, the other
        // fields can be checked against loaded data.
        waitFor(() -> text(edit.findViewById(android.R.id.content), R.id.expenseitem).equals(item));
        return edit;
    }

    @Test // Add (quantity left empty), edit a major expense, delete one, edit a shop item
    public void addEditDeleteMajorAndEditShopItem() {
        Expenses expenses = open(fromEventsPage(R.id.event_expense_button));
        // Event 1 starts with three major expenses.
        assertEquals(3, rows(expenses, MAJOR).size());

        expenses.findViewById(R.id.add_expense).performClick();
        AddExpense add = open(waitForStart(expenses));
        type(add, R.id.expensetitle, "Lights");
        type(add, R.id.expenseitem, "Fairy lights");
        type(add, R.id.expensecost, "8000");
        add.findViewById(R.id.expense_save).performClick();
        // Saving starts a fresh Expenses screen, which replaces the old reference.
        expenses = open(waitForStart(add));
        assertEquals("New expense added successfully", ShadowToast.getTextOfLatestToast());
        // Quantity was left empty, yet the new row shows Quantity: 1.
        assertTrue(rows(expenses, MAJOR).contains("Lights|Fairy lights|Quantity: 1|Cost: 8000"));

        AddExpense major = edit(expenses, MAJOR, "Stage flowers");
        assertEquals("Decoration", ((EditText) major.findViewById(R.id.expensetitle)).getText().toString());
        assertEquals("Florist", ((Spinner) major.findViewById(R.id.expensecategory)).getSelectedItem());
        // Stage flowers' cost changes from 30000 to 32000.
        type(major, R.id.expensecost, "32000");
        major.findViewById(R.id.expense_save).performClick();
        expenses = open(waitForStart(major));
        assertTrue(rows(expenses, MAJOR).contains("Decoration|Stage flowers|Quantity: 1|Cost: 32000"));

        AddExpense del = edit(expenses, MAJOR, "DJ night");
        del.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        expenses = open(waitForStart(del));
        // With DJ night deleted, three rows remain, and the added Lights row comes last.
        assertEquals("[Catering|Dinner buffet|Quantity: 1|Cost: 150000, Decoration|Stage flowers|Quantity: 1|Cost: 32000,"
                + " Lights|Fairy lights|Quantity: 1|Cost: 8000]", rows(expenses, MAJOR).toString());

        // The menu item is fired directly instead of going through an inflated menu.
        expenses.onOptionsItemSelected(new RoboMenuItem(R.id.shopping_items));
        ShoppingItems shop = open(waitForStart(expenses));
        AddExpense item = edit(shop, R.id.shop_rv, "Cooking oil");
        type(item, R.id.expensequatity, "6");
        type(item, R.id.expensecost, "1800");
        item.findViewById(R.id.expense_save).performClick();
        shop = open(waitForStart(item));
        // Cooking oil keeps its place between Rice bags and Gift boxes, now with quantity 6 and
        // cost 1800.
        assertEquals("[Groceries|Rice bags|Quantity: 10|Cost: 5000, Groceries|Cooking oil|Quantity: 6|Cost: 1800,"
                + " Return gifts|Gift boxes|Quantity: 50|Cost: 5000]", rows(shop, R.id.shop_rv).toString());
    }

    @Test // AddExpense refuses an empty title, then item, then cost, in that order
    public void addRefusesEmptyFieldsInOrder() {
        // Opened directly with the addExpense type extra, without going through the list.
        AddExpense add = open(new Intent(RuntimeEnvironment.getApplication(), AddExpense.class).putExtra("type", "addExpense"));
        View save = add.findViewById(R.id.expense_save);
        List<String> toasts = new ArrayList<>();
        // Each round taps save on the form as it stands, then fills the field just checked with
        // "5". The next tap therefore passes that field and stops at the next empty one. After
        // three rounds the form is complete, but save is not tapped again.
        for (int field : new int[]{R.id.expensetitle, R.id.expenseitem, R.id.expensecost}) {
            ShadowToast.reset();
            save.performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
            // A refused save leaves the save button enabled.
            assertTrue(save.isEnabled());
            type(add, field, "5");
        }
        assertArrayEquals(new String[]{"Enter Expense Title to Continue", "Enter Expense Item(s) to Continue",
                "Enter Expense Cost to Continue"}, toasts.toArray());
        // None of the refused saves may start another screen.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test // an expense that can't be fetched closes the edit screen with a message, before any save
    public void editClosesWhenTheExpenseCannotBeFetched() throws Exception {
        // An empty data array means the edit screen finds no expense with itemId 5.
        serve("{\"data\":[]}");
        AddExpense edit = open(new Intent(RuntimeEnvironment.getApplication(), AddExpense.class)
                .putExtra("type", "editShop").putExtra("itemId", "5"));
        assertEquals("Fetching Expense Failed!", waitForToast());
        assertTrue(edit.isFinishing());
    }

    @Test // getIndex gives the given index for an absent value (the edit path covers a found one)
    public void getIndexFallsBackForAbsentValue() {
        // Groceries is not in the array, so the given index 1 is returned.
        assertEquals(1, fragment_major_expense.getIndex(1, "Groceries", new String[]{"Catering", "Florist"}));
    }
}
