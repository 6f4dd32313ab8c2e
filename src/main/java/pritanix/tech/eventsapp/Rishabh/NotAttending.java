/*
 * Lists the current event's invitees whose status is "not going", in a pull-to-refresh
 * RecyclerView. The last known list is read from TinyDB under "notattending" when the view is
 * built. Every resume and every swipe then fetches all invitees for the event stored as
 * "currentevent", filters them and writes the result back. Each entry is a '-'-joined string of
 * name, plus allowed, plus, male, female, kids and the status, and the list is passed to
 * InviteeFragmentAdapter.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import pritanix.tech.eventsapp.API.models.InviteesRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotAttending extends Fragment implements SwipeRefreshLayout.OnRefreshListener, InviteeFragmentAdapter.MyCallback {

    public static final String TITLE = "Not Attending";
    private View view;
    private LinearLayoutManager manager;
    private RecyclerView.Adapter adapter;
    private RecyclerView notattending_recycler;
    private ApiInterface api;
    private SwipeRefreshLayout refresh;
    private TinyDB db;
    private LinearLayout empty;
    private ScrollView content;
    private InviteeFragmentAdapter.MyCallback callu;
    /**
     * Cleared and refilled in place by getInviteesList. The adapter was built with this same
     * object, and notifyDataSetChanged then asks it to redraw.
     */
    private ArrayList<String> notattending = new ArrayList<>();

    public static NotAttending newInstance(){
        return new NotAttending();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_not_attending, container, false);
        empty = (LinearLayout) view.findViewById(R.id.empty);
        content = (ScrollView) view.findViewById(R.id.content);
        notattending_recycler = (RecyclerView) view.findViewById(R.id.notattending);
        db = new TinyDB(view.getContext());
        notattending = db.getListString("notattending");
        api = ApiClient.getClient().create(ApiInterface.class);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        callu = this;


        // With a cached list the recycler is set up now. Otherwise the empty view stays visible
        // until getInviteesList builds the adapter.
        if(!notattending.isEmpty()){

            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            manager = new LinearLayoutManager(getContext());
            notattending_recycler.setLayoutManager(manager);

            adapter = new InviteeFragmentAdapter(getActivity(), notattending, callu);
            notattending_recycler.setAdapter(adapter);

        }

        // Swipe-to-refresh is enabled only while the first item is fully visible, so pulling down
        // mid-list scrolls instead of refreshing.
        notattending_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int topRowVerticalPosition = manager.findFirstCompletelyVisibleItemPosition();
                if (topRowVerticalPosition == 0) {
                    refresh.setEnabled(true);
                } else {
                    refresh.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }

    public void print(String s) {
        Toast.makeText(view.getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches every invitee of the stored current event and keeps those whose status equals "not
     * going", ignoring case.
     */
    private void getInviteesList() {

        Call<List<InviteesRes>> call = api.fetchInvitees(db.getString("currentevent"));
        call.enqueue(new Callback<List<InviteesRes>>() {

            @Override
            public void onResponse(Call<List<InviteesRes>> call, Response<List<InviteesRes>> response) {
                refresh.setRefreshing(false);
                if (response.isSuccessful()) {

                    // A first entry named "null", in any case, means no data, and the list and
                    // views are then left as they were.
                    if (!response.body().get(0).getName().equalsIgnoreCase("null")) {
                        notattending.clear();
                        for (int i = 0; i < response.body().size(); i++) {

                            if (response.body().get(i).getGoing().equalsIgnoreCase("not going")){

                                // Example: a guest "Guest" with 2 allowed, 1 plus, 1 male, 0
                                // female and 0 kids becomes "Guest-2-1-1-0-0-not going".
                                notattending.add(response.body().get(i).getName() + "-" + response.body().get(i).getPlusAllowed() + "-" + response.body().get(i).getPlus() + "-" + response.body().get(i).getMale() + "-" + response.body().get(i).getFemale() + "-" + response.body().get(i).getKids()+"-" + "not going");
                            }


                        }

                        // Saved so that the next onCreateView shows this list before the network
                        // answers.
                        db.putListString("notattending", notattending);

                        if(notattending.size() > 0){

                            if(adapter != null) {

                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();

                            }else{

                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                notattending_recycler.setLayoutManager(manager);

                                adapter = new InviteeFragmentAdapter(getActivity(), notattending, callu);
                                notattending_recycler.setAdapter(adapter);

                            }

                        }
                        else {

                            if(adapter != null) {

                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);

                            }else{

                                // Even with an empty result an adapter is attached, so later
                                // refreshes have one to notify; the empty view then replaces the
                                // content.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                notattending_recycler.setLayoutManager(manager);

                                adapter = new InviteeFragmentAdapter(getActivity(), notattending, callu);
                                notattending_recycler.setAdapter(adapter);
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);

                            }
                        }
                    }

                }else{

                    print("Invitee load failed");
                }
            }

            @Override
            public void onFailure(Call<List<InviteesRes>> call, Throwable t) {
                // The spinner is also stopped on failure, not only on a response.
                refresh.setRefreshing(false);
                print("Invitee load failed");

            }
        });

    }

    @Override
    public void onRefresh() {
        refresh.setRefreshing(true);
        getInviteesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch runs on every resume, including the first display, so the cached list is soon
        // replaced by server data.
        refresh.setRefreshing(true);
        getInviteesList();
    }

    @Override
    public void getPosition(int value) {

    }

}
