/*
 * Lists the event's shopping expenses in a vertical RecyclerView, handing the fetch and binding to
 * fragment_major_expense.request, with the event id taken from the default preference "eventid".
 */
package pritanix.tech.eventsapp.Old;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import pritanix.tech.eventsapp.R;

public class ShoppingItems extends AppCompatActivity {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_items);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Shopping items");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.shop_rv);
        // The layout manager is set before the request, so whatever adapter the request installs
        // can lay out its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The event id passed here is null when the "eventid" preference was never stored; "shop"
        // and "editShop" are passed through as given.
        fragment_major_expense.request(this, recyclerView, prefs.getString("eventid", null), "shop", "editShop");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
