/*
 * Loads every expense of the current event with one Volley GET, sums the cost per title and shows
 * one budget_card row per title, in the order each title first appears. The event id is read once
 * in onCreate from the default shared preferences under "eventid". Each row's delete button asks
 * for confirmation and then calls the deleteCategory API for that title. On a "success" status,
 * request() fetches the data again and rebuilds the list from scratch.
 */
package pritanix.tech.eventsapp.Old;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.R;
import retrofit2.Call;
import retrofit2.Callback;

/** The event's expenses grouped by title, one row per title with its total cost. */
public class BudgetActivity extends AppCompatActivity {
    LinearLayout list;
    /**
     * This is null when no "eventid" preference exists; string concatenation then puts the text
     * "null" into the request URL.
     */
    String eventid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Budget");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        list = (LinearLayout) findViewById(R.id.budget_list);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        eventid = prefs.getString("eventid", null);
        request();
    }

    public void request() {
        // A new queue is created on every call, including each refresh after a delete.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://expenses-server.example/eventsapp/fetchexpenses.php?eventid=" + eventid;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The old rows are cleared first, so a refresh after a delete replaces the
                        // list instead of appending to it.
                        list.removeAllViews();
                        try {
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            // LinkedHashMap keeps titles in first-seen order, so rows follow the
                            // server's ordering; BigDecimal keeps the sums free of floating-point
                            // rounding.
                            LinkedHashMap<String, BigDecimal> totals = new LinkedHashMap<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject expense = data.getJSONObject(i);
                                String title = expense.getString("title");
                                // The cost is parsed from its string form, so a value such as
                                // "12.50" stays exact.
                                BigDecimal cost = new BigDecimal(expense.getString("cost"));
                                // Example: the expenses Food 10.50, Decor 20 and Food 4.25 give
                                // Food 14.75 and Decor 20, with Food listed first.
                                totals.put(title, totals.containsKey(title) ? totals.get(title).add(cost) : cost);
                            }
                            // title is final so that each row's delete listener captures its own
                            // title.
                            for (final String title : totals.keySet()) {
                                // Inflated against the list so its layout params apply, but not
                                // attached; addView below adds it.
                                View row = getLayoutInflater().inflate(R.layout.budget_card, list, false);
                                ((TextView) row.findViewById(R.id.budget_title)).setText(title);
                                ((TextView) row.findViewById(R.id.budget_total)).setText(totals.get(title).toPlainString());
                                row.findViewById(R.id.budget_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        confirmDelete(title);
                                    }
                                });
                                list.addView(row);
                            }
                        } catch (JSONException e) {
                            // Every JSON read happens before any row is added, so a malformed
                            // response leaves the list empty, with only a stack trace logged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged, and the rows already on screen stay as
                        // they were.
                        Log.d("error", "error" + error.toString());
                    }
                });
        queue.add(request);
    }

    /**
     * Deletes all expenses under title for the current eventid, but only after the user confirms
     * in the dialog.
     */
    public void confirmDelete(final String title) {
        final Dialog dialog = new Dialog(BudgetActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.delete_dialog);
        TextView notif = (TextView) dialog.findViewById(R.id.notif);
        TextView notify = (TextView) dialog.findViewById(R.id.notify);
        Button yes = (Button) dialog.findViewById(R.id.yes);
        Button no = (Button) dialog.findViewById(R.id.no);
        notif.setText("Are you sure you want to delete all expenses of " + title + "?");
        notify.setText("CAUTION: This action cannot be undone");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so it is gone while the
                // deletion is pending.
                dialog.dismiss();
                ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
                api.deleteCategory(eventid, title).enqueue(new Callback<pritanix.tech.eventsapp.API.models.Response>() {
                    @Override
                    public void onResponse(Call<pritanix.tech.eventsapp.API.models.Response> call, retrofit2.Response<pritanix.tech.eventsapp.API.models.Response> response) {
                        // Both a successful HTTP reply and a "success" status, in any case, are
                        // needed; only then is the list reloaded.
                        if (response.isSuccessful() && response.body().getStatus().equalsIgnoreCase("success")) {
                            request();
                        } else {
                            Toast.makeText(getApplicationContext(), "Failed to delete expenses!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<pritanix.tech.eventsapp.API.models.Response> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Failed to delete expenses!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes, returning to whichever screen started this one.
        finish();
        return true;
    }
}
