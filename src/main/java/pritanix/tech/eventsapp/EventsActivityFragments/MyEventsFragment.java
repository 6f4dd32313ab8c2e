/*
 * Lists the events fetched for the stored user id and opens one in EventsPage when its row is
 * tapped. onCreateView reads userid from TinyDB and wires a RecyclerView to listContentArr through
 * customEventAdapter. It calls request once at creation and again on every pull-to-refresh.
 * request sends a Volley GET, rebuilds listContentArr from the reply's data array, then shows or
 * hides the empty view and stops the spinner. The adapter and the touch listener share the same
 * list object, so it is cleared and refilled in place rather than replaced.
 */
package pritanix.tech.eventsapp.EventsActivityFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pritanix.tech.eventsapp.Old.customEventAdapter;
import pritanix.tech.eventsapp.Old.customEventPojo;
import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.EventsPage;
import pritanix.tech.eventsapp.Rishabh.TinyDB;

/**
 * The events the user administers, parsed and opened as Fragment_events_with_you does its rows.
 */
public class MyEventsFragment extends Fragment {

    public static final String TITLE = "My Events";
    View rootView;
    View empty;
    SwipeRefreshLayout swip;
    customEventAdapter adapter;
    /**
     * Handed to the adapter by reference, and taps index into it by adapter position, so it must
     * stay the list the adapter shows.
     */
    private ArrayList<customEventPojo> listContentArr = new ArrayList<>();
    String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_events,container,false);

        empty = rootView.findViewById(R.id.empty);
        // Read once per view creation. Every request, refreshes included, uses this value until
        // the view is rebuilt.
        userid = new TinyDB(getContext()).getString("userid");

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.event_rv_my_events);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack-from-end puts the last list element at the top and starts
        // there. For example, data [A, B, C] shows as C, B, A from top to bottom.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new customEventAdapter(getActivity());
        adapter.setListContent(listContentArr);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Only onSingleTapUp returns true, so the detector reports true when a touch ends as a
            // tap, not during a scroll.
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // Opens the event only when a row lies under the finger and the touch completes as
                // a tap.
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // The row's adapter position indexes listContentArr directly, because the
                    // adapter was given this same list.
                    customEventPojo event = listContentArr.get(recyclerView.getChildAdapterPosition(child));
                    Intent intent = new Intent(getContext(), EventsPage.class);
                    // The event id is put under both the id and eventid keys.
                    intent.putExtra("id", event.getEventid());
                    intent.putExtra("title", event.getTitle());
                    intent.putExtra("description", event.getDescription());
                    intent.putExtra("date", event.getDate());
                    intent.putExtra("address", event.getAddress());
                    intent.putExtra("eventid", event.getEventid());
                    intent.putExtra("time", event.getTime());
                    intent.putExtra("budget", event.getBudget());
                    intent.putExtra("type", event.getType());
                    startActivity(intent);
                    // Finishing the host after starting EventsPage removes it from the back stack,
                    // so Back from EventsPage does not return to this list.
                    getActivity().finish();
                }
                // Returning false never claims the gesture, so the RecyclerView still scrolls and
                // the empty onTouchEvent below is never invoked.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        swip = (SwipeRefreshLayout) rootView.findViewById(R.id.swip_my_events);
        // Each pull reruns request. The spinner is cleared only in that request's success or error
        // callback.
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        // The first load runs straight away, without the refresh spinner showing.
        request();

        return rootView;

    }

    public void request() {
        // The stored user id is appended as the only query parameter.
        String url = "https://api.example/app/fetchmyevents.php?userid="+userid;
        StringRequest get = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing means a bad reply leaves only the rows read
                        // before the failure. For example, if element 3 lacks budget, elements 0
                        // to 2 remain and the rest are dropped.
                        listContentArr.clear();
                        try {
                            // The reply must be an object whose data key holds an array. Any
                            // missing key makes a getString call throw JSONException, which the
                            // catch only prints.
                            JSONArray arr = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject activitieas = arr.getJSONObject(i);
                                customEventPojo pojo = new customEventPojo();
                                pojo.setTitle(activitieas.getString("title"));
                                pojo.setAttendance(activitieas.getString("invitee"));
                                pojo.setAddress(activitieas.getString("address"));
                                pojo.setDescription(activitieas.getString("description"));
                                pojo.setTasks(activitieas.getString("tasks"));
                                pojo.setShopping(activitieas.getString("shopping_item"));
                                pojo.setDate(activitieas.getString("date"));
                                pojo.setEventid(activitieas.getString("event_id"));
                                pojo.setType(activitieas.getString("type"));
                                pojo.setAdmin(activitieas.getString("admin"));
                                pojo.setTime(activitieas.getString("time"));
                                pojo.setBudget(activitieas.getString("budget"));
                                listContentArr.add(pojo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try whether or not parsing failed, so the empty view and
                        // the adapter both reflect whatever the list now holds.
                        empty.setVisibility(listContentArr.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        swip.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the previous list is left as it was, and only the
                // spinner is stopped.
                Log.d("error","error" + error.toString());
                swip.setRefreshing(false);
            }
        });
        // A fresh request queue is built on every call. Volley delivers both listeners on the main
        // thread, which lets them update views directly.
        Volley.newRequestQueue(getActivity()).add(get);
    }

}
