/*
 * Lists the completed tasks of one event. onCreateView reads the event id saved under "eventid" in
 * the default shared preferences and passes it to request, which shows a loading dialog and
 * fetches the tasks with a Volley GET. The response listener parses the JSON "data" array into
 * five parallel string lists, turns each index into a customTaskPOJO, and hands the rows to a new
 * customTaskAdapter on the RecyclerView. A swipe calls refresh, which empties the shared lists
 * before requesting again, because each response only appends to them.
 */
package pritanix.tech.eventsapp.Old;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTaskCompleted extends Fragment {
    public static final String TITLE = "Completed";
    String event_id;
    /**
     * The five task lists are parallel: entry i of each holds one field of the i-th task row. They
     * only grow until refresh clears them.
     */
    public ArrayList<String> task_title = new ArrayList<String>();
    public ArrayList<String > task_id = new ArrayList<String>();
    public ArrayList<String> task_description = new ArrayList<String>();
    public ArrayList<String> task_completed = new ArrayList<String>();
    public ArrayList<String> task_assinged = new ArrayList<String>();
    RecyclerView recyclerView;
    customTaskAdapter adapter;
    /**
     * Rows built from the parallel lists. It stays the same list object across requests and is
     * cleared in place by refresh.
     */
    private ArrayList<customTaskPOJO> listContentArr = new ArrayList<>();
    ProgressDialog progressDialog;
    View v;
    SwipeRefreshLayout swip;
    ImageView empty;
    public static FragmentTaskCompleted newInstance() {
        FragmentTaskCompleted fragment = new FragmentTaskCompleted();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_fragment_task_completed, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no saved id this is null, and the string concatenation in request then sends the
        // literal text "null" as the eventid parameter.
        event_id = prefs.getString("eventid", null);
        // The request starts before empty and swip are looked up. This works because Volley
        // delivers the response later on the main thread, after this method has returned and both
        // fields are set.
        request(event_id);
        this.empty = (ImageView) v.findViewById(R.id.empty);
        swip = (SwipeRefreshLayout) v.findViewById(R.id.swip_completed);
        swip.setRefreshing(false);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });


        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Clears every parallel list and the row list before fetching again; without this, each
     * response would append its rows after the old ones and duplicate them. The swipe spinner is
     * stopped at once, so only the progress dialog shows loading during the new fetch.
     */
    public void refresh(){
        this.task_assinged.clear();
        this.task_completed.clear();
        this.task_description.clear();
        this.task_id.clear();
        this.task_title.clear();
        this.listContentArr.clear();
        // recyclerView is still null until a first response has assigned it.
        if (this.recyclerView != null) this.recyclerView.removeAllViews();
        request(this.event_id);
        swip.setRefreshing(false);
    }
    /**
     * Each call creates a new dialog and a new request queue. The dialog is dismissed by the
     * success listener or the error listener, whichever runs.
     */
    public void request(String event_id) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(this.getActivity());
        String url = "https://api.example/app/fetchcompletedtasks.php?eventid=" + event_id;
        // Request a string response from the provided URL.
        StringRequest put = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen may have been left before the answer came.
                        if (getView() == null) return;
                        JSONObject obj = null;
                        JSONArray arr = null;
                        // If the body is not valid JSON or a row lacks a key, parsing stops there
                        // and the stack trace is printed. The list is still rebuilt below from
                        // whatever rows were appended before the failure.
                        try {
                            obj = new JSONObject(response);
                            arr = obj.getJSONArray("data");
                            // The empty image shows only for an empty array. A parse failure
                            // before this point leaves its visibility as it was.
                            if (arr.length() != 0){
                                empty.setVisibility(View.GONE);
                            } else {
                                empty.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < arr.length(); i++) {

                                // get JSON object from JSON Array

                                JSONObject activitieas = arr.getJSONObject(i);

                                // get every item from object and add it to ArrayList
                                task_title.add(activitieas.getString("title"));
                                task_description.add(activitieas.getString("description"));

                                task_id.add(activitieas.getString("task_id"));
                                task_completed.add(activitieas.getString("completetd"));
                                task_assinged.add(activitieas.getString("assigned_to"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        recyclerView = (RecyclerView) getView().findViewById(R.id.task_completed_rv);
                        recyclerView.setLayoutManager(new LinearLayoutManager(FragmentTaskCompleted.this.getActivity()));


                        // A new adapter is built for every response, but it receives the same
                        // listContentArr object.
                        adapter = new customTaskAdapter(getActivity());

                        // The bound uses task_assinged because it is appended last in each row, so
                        // every other list has at least that many entries even if parsing stopped
                        // partway through a row. Since i starts at 1 and reads i - 1, three rows
                        // give i = 1, 2, 3 and indexes 0, 1, 2.
                        for (int i = 1; i <= task_assinged.size(); i++) {
                            customTaskPOJO pojo = new customTaskPOJO();
                            pojo.setTaskTitle(task_title.get(i - 1));
                            // The description text is stored through setTaskDate.
                            pojo.setTaskDate(task_description.get(i - 1));
                            pojo.setTaskAdmin(task_assinged.get(i - 1));
                            pojo.setTaskcompleted(task_completed.get(i - 1));
                            pojo.setTaskId(task_id.get(i - 1));
                            listContentArr.add(pojo);
                        }
                        adapter.setListContent(listContentArr);

                        // This replaces the LinearLayoutManager set above; a one-column grid lays
                        // the tasks out in a single vertical column.
                        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists and the empty indicator are left unchanged, so whatever was
                // shown before stays.
                Log.d("error", "error" + error.toString());
                progressDialog.dismiss();
            }

        });
        queue.add(put);

    }


}
