/*
 * Shows one event's major expenses in a list. onCreateView reads the event id kept under "eventid"
 * in the default SharedPreferences and passes the list to the static request. request fetches the
 * expenses with a Volley GET and installs a customExpenseAdapter once the answer arrives on the
 * main thread. The view is returned before that answer, so the list stays empty until the answer
 * arrives, or for good if the call fails. getIndex is a standalone lookup helper that touches none
 * of the fragment's state.
 */
package pritanix.tech.eventsapp.Old;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import pritanix.tech.eventsapp.R;

public class fragment_major_expense extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_major_expense, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.major_expense_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        request(getActivity(), recyclerView, prefs.getString("eventid", null), "major", "editMajor");
        return v;
    }

    /**
     * Lists the event's expenses of one type (major or shop) in the RecyclerView; a tapped card
     * opens AddExpense in editType. ShoppingItems lists the shop expenses through it too.
     */
    public static void request(final Activity activity, final RecyclerView recyclerView, String eventid,
            String type, final String editType) {
        // Each call builds its own request queue, so every screen that calls this starts a
        // separate Volley queue.
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = "https://expenses-server.example/eventsapp/fetchexpenses.php?eventid=" + eventid + "&type=" + type;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON object whose "data" array holds the
                            // expenses, and each successful answer replaces the list's adapter.
                            recyclerView.setAdapter(new customExpenseAdapter(activity, new JSONObject(response).getJSONArray("data"), editType));
                        } catch (JSONException e) {
                            // A body that isn't such an object leaves the list with whatever
                            // adapter it had before, possibly none.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures are only logged, and the user sees no message.
                        Log.d("error", "error" + error.toString());
                    }
                });
        queue.add(request);
    }

    /** The position of value in array, or index when the array does not hold it. */
    public static int getIndex(int index, String value, String[] array) {
        // A linear scan that returns the first match: value "b" in {"a","b","b"} gives 1, and "z"
        // gives the fallback index.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return index;
    }
}
