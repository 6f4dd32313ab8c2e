/*
 * Shows the events tied to the current user and opens one when it is tapped. onCreateView takes
 * the user id from TinyDB under "userid", wires the swipe refresh, and calls request, which
 * fetches the user's events with a Volley GET. The response fills twelve parallel string lists
 * from the JSON "data" array, builds one customEventPojo per index, and shows them through a
 * customEventsWithYouAdapter in reverse order. A touch listener maps a tapped row back to
 * listContentArr and starts EventsPage with that event's fields. refresh clears the shared lists
 * so a new response does not append to stale rows.
 */
package pritanix.tech.eventsapp.Old;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.EditEvent;
import pritanix.tech.eventsapp.Rishabh.EventsPage;
import pritanix.tech.eventsapp.Rishabh.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_events_with_you extends Fragment {

    public static final String TITLE = "Events With You";
    /**
     * Twelve parallel lists: index i in each holds one field of the i-th event from the responses
     * received since the last refresh.
     */
    public ArrayList<String > event_title = new ArrayList<String>();
    public ArrayList<String> event_address = new ArrayList<String>();
    public ArrayList<String> event_attendance = new ArrayList<String>();
    public ArrayList<String> event_description = new ArrayList<String>();
    public ArrayList<String> event_tasks = new ArrayList<String>();
    public ArrayList<String> event_shopping = new ArrayList<String>();
    public ArrayList<String> event_date = new ArrayList<String>();
    public ArrayList<String> event_id = new ArrayList<String>();
    public ArrayList<String> event_type = new ArrayList<String>();
    public ArrayList<String> event_admin = new ArrayList<String>();
    public ArrayList<String> event_time = new ArrayList<String>();
    public ArrayList<String> event_budget = new ArrayList<String>();
    RecyclerView recyclerView;
    customEventsWithYouAdapter adapter;
    /**
     * Row objects backing both the adapter and the tap handler. It is one list instance, refilled
     * in place by refresh.
     */
    private ArrayList<customEventPojo> listContentArr = new ArrayList<>();
    ProgressDialog progressDialog;
    View view;
    RelativeLayout empty;
    SwipeRefreshLayout swip;
    private TinyDB db;
    /**
     * Read once per view creation from TinyDB and sent as the userid query parameter.
     */
    String userid;
    public static Fragment_events_with_you newInstance() {
        Fragment_events_with_you fragment = new Fragment_events_with_you();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_events_with_you, container, false);

        this.empty = (RelativeLayout) view.findViewById(R.id.empty);

        db = new TinyDB(getContext());
        userid = db.getString("userid");
        swip = (SwipeRefreshLayout) view.findViewById(R.id.swip_with_you);
        swip.setRefreshing(false);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // request runs last, after empty and swip are assigned, and its listener runs only later
        // on the main thread, when the view is already returned.
        request();
        return view;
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
     * Builds a new dialog and request queue on each call. Success or error dismisses the dialog; a
     * response that arrives after the view is gone returns before any UI work.
     */
    public void request() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(this.getActivity());
        String url = "https://api.example/app/fetcheventswithme.php?userid="+userid;
        // Request a string response from the provided URL.
        StringRequest put = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen may have been left before the answer came.
                        if (getView() == null) return;
                        JSONObject obj = null;
                        JSONArray arr = null;
                        // A malformed body or a missing key throws, which stops parsing at that
                        // row. Rows already appended are still turned into POJOs below.
                        try {
                            obj = new JSONObject(response);
                            arr = obj.getJSONArray("data");
                            // Visibility changes only when the "data" array was read; on an
                            // earlier parse failure the empty layout keeps its previous state.
                            if (arr.length() != 0){
                                empty.setVisibility(View.GONE);
                            } else {
                                empty.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < arr.length(); i++) {

                                // get JSON object from JSON Array

                                JSONObject activitieas = arr.getJSONObject(i);

                                // get every item from object and add it to ArrayList
                                event_title.add(activitieas.getString("title"));
                                event_attendance.add(activitieas.getString("invitee"));
                                event_address.add(activitieas.getString("address"));
                                event_description.add(activitieas.getString("description"));
                                event_tasks.add(activitieas.getString("tasks"));
                                event_shopping.add(activitieas.getString("shopping_item"));
                                event_date.add(activitieas.getString("date"));
                                event_id.add(activitieas.getString("event_id"));
                                event_type.add(activitieas.getString("type"));
                                event_admin.add(activitieas.getString("admin"));
                                event_time.add(activitieas.getString("time"));
                                event_budget.add(activitieas.getString("budget"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // first is true when the field is null (the first response) or still
                        // refers to a RecyclerView from an earlier view; a refresh in the same
                        // view finds the identical instance, so first is false.
                        boolean first = recyclerView != getView().findViewById(R.id.event_rv_with_you);
                        recyclerView = (RecyclerView) getView().findViewById(R.id.event_rv_with_you);
                        recyclerView.setLayoutManager(new LinearLayoutManager(Fragment_events_with_you.this.getActivity()));


                        // Each response gets a new adapter, but it shares the single
                        // listContentArr.
                        adapter = new customEventsWithYouAdapter(getActivity());

                        // event_budget is appended last in each row, so its size never exceeds
                        // that of any other list, even when parsing stopped midway through a row.
                        // For four rows, i runs 1 to 4 and reads indexes 0 to 3.
                        for (int i = 1; i <= event_budget.size(); i++) {
                            customEventPojo pojo = new customEventPojo();
                            pojo.setTitle(event_title.get(i - 1));
                            pojo.setAttendance(event_attendance.get(i - 1));
                            pojo.setAddress(event_address.get(i - 1));
                            pojo.setDescription(event_description.get(i - 1));
                            pojo.setDate(event_date.get(i - 1));
                            pojo.setShopping(event_shopping.get(i - 1));
                            pojo.setTasks(event_tasks.get(i - 1));
                            pojo.setEventid(event_id.get(i - 1));
                            pojo.setType(event_type.get(i - 1));
                            pojo.setAdmin(event_admin.get(i - 1));
                            pojo.setTime(event_time.get(i - 1));
                            pojo.setBudget(event_budget.get(i - 1));
                            listContentArr.add(pojo);
                        }
                        // Reverse layout together with stack-from-end draws the last adapter item
                        // at the top, so the final event in the response appears first.
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        layoutManager.setReverseLayout(true);
                        layoutManager.setStackFromEnd(true);
                        adapter.setListContent(listContentArr);

                        // This manager replaces the plain LinearLayoutManager set a few lines
                        // above.
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();
                        // Opens the tapped event's page (added once per view; a refresh reuses it)
                        if (first) recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                            // onSingleTapUp returning true makes onTouchEvent report true only on
                            // the finger-up that ends a single tap. Downs and drags return false,
                            // so scrolling does not open an event.
                            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    return true;
                                }
                            });

                            @Override
                            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                                    // The adapter position indexes listContentArr because that
                                    // same list was given to the adapter. The field is read at tap
                                    // time, so after refresh refills it the new rows are used.
                                    int pos = recyclerView.getChildAdapterPosition(child);
                                    Intent intent = new Intent(getContext(), EventsPage.class);
                                    intent.putExtra("id", listContentArr.get(pos).getEventid());
                                    intent.putExtra("title", listContentArr.get(pos).getTitle());
                                    intent.putExtra("description", listContentArr.get(pos).getDescription());
                                    intent.putExtra("date", listContentArr.get(pos).getDate());
                                    intent.putExtra("address", listContentArr.get(pos).getAddress());
                                    // The event id is sent twice, under "id" and under "eventid".
                                    intent.putExtra("eventid", listContentArr.get(pos).getEventid());
                                    intent.putExtra("time", listContentArr.get(pos).getTime());
                                    intent.putExtra("budget", listContentArr.get(pos).getBudget());
                                    intent.putExtra("type", listContentArr.get(pos).getType());


                                    startActivity(intent);
                                    // The host activity is finished after EventsPage starts, so
                                    // this screen is not left beneath it.
                                    getActivity().finish();
                                }
                                return false;
                            }

                            // No touch stream is ever claimed, since intercept always returns
                            // false; this callback therefore has nothing to handle.
                            @Override
                            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                            }

                            @Override
                            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged; the lists and the displayed rows stay as they were.
                Log.d("error","error" + error.toString());
                progressDialog.dismiss();
            }

        });
        queue.add(put);

    }
    /**
     * Opens EditEvent for a new event by passing "-" as the id and "addEvent" as the type, then
     * finishes the host activity.
     */
    public void addEvent() {
        Intent i = new Intent(getActivity(), EditEvent.class);
        i.putExtra("id","-");
        i.putExtra("type", "addEvent");
        startActivity(i);
        getActivity().finish();
    }
    /**
     * Clears all twelve parallel lists and listContentArr before fetching again; otherwise the new
     * rows would follow the old ones and show twice. The swipe spinner stops immediately, and the
     * progress dialog shows the load.
     */
    public void refresh(){
        event_attendance.clear();
        event_date.clear();
        event_id.clear();
        event_shopping.clear();
        event_tasks.clear();
        event_title.clear();
        event_type.clear();
        event_address.clear();
        event_description.clear();
        event_admin.clear();
        event_time.clear();
        event_budget.clear();
        listContentArr.clear();

        // recyclerView stays null until the first response assigns it.
        if (recyclerView != null) recyclerView.removeAllViews();
        request();
        swip.setRefreshing(false);
    }
}
