/*
 * Shows the expenses screen, with an options menu that leads to ShoppingItems and a button that
 * opens AddExpense in "addExpense" mode.
 */
package pritanix.tech.eventsapp.Old;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import pritanix.tech.eventsapp.R;

/**
 * The event's major expenses (fragment_major_expense reads the event id from the default
 * preference "eventid", as AddExpense starts this screen with no extras).
 */
public class Expenses extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Expenses");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button add = (Button) findViewById(R.id.add_expense);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Expenses.this, AddExpense.class);
                // The "type" extra selects AddExpense's mode; customExpenseAdapter passes its
                // editType under the same key, together with an item id.
                intent.putExtra("type", "addExpense");
                startActivity(intent);
                // AddExpense starts a fresh Expenses when it goes back.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expenses_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the shopping_items entry is handled here; any other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.shopping_items) {
            // ShoppingItems is opened on top without finishing this screen, so Back returns here.
            startActivity(new Intent(Expenses.this, ShoppingItems.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes this screen.
        finish();
        return true;
    }
}
