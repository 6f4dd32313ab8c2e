/*
 * Shows the invitees who said they are going to the current event, as a swipe-to-refresh list. The
 * TinyDB cache under "attending" fills the list at creation. Each resume and each swipe fetches
 * the invitees for the event id under "currentevent" and keeps those whose going flag is "going"
 * in any case. It flattens each into a '-'-joined string, saves the result back to the cache and
 * toggles between the empty panel and the list. The adapter is given this fragment as its
 * callback, and the list it shows is cleared and refilled in place on each fetch.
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

public class Attending extends Fragment implements InviteeFragmentAdapter.MyCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TITLE = "Attending";

    private View view;

    /**
     * Exactly one of these is made visible on each display step.
     */
    private LinearLayout empty;
    private ScrollView content;

    /**
     * Null until an adapter is built; the scroll listener reads it.
     */
    private LinearLayoutManager manager;
    private RecyclerView attending_recycler;
    /**
     * Null until the first non-empty cache or the first successful fetch. Later fetches use the
     * null check to choose between building and notifying.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Set to this fragment in onCreateView and passed to every InviteeFragmentAdapter built here.
     */
    private InviteeFragmentAdapter.MyCallback callu;

    /**
     * Entries join seven fields with '-': name, plus allowed, plus, male, female, kids, and the
     * fixed tag "attending".
     */
    private ArrayList<String> attending = new ArrayList<>();

    private TinyDB db;
    private ApiInterface api;

    private SwipeRefreshLayout refresh;

    /**
     * Public no-argument constructor, needed for the framework to recreate the fragment.
     */
    public Attending() {}

    public static Attending newInstance() {
        return new Attending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attending, container, false);

        empty = (LinearLayout) view.findViewById(R.id.empty);
        content = (ScrollView) view.findViewById(R.id.content);

        attending_recycler = (RecyclerView) view.findViewById(R.id.attending);

        db = new TinyDB(view.getContext());
        // The list saved by the last successful fetch appears before the network replies.
        attending = db.getListString("attending");
        api = ApiClient.getClient().create(ApiInterface.class);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);

        callu = this;

        // With an empty cache no adapter or manager is set, and the views keep their layout
        // visibility until a fetch completes.
        if(!attending.isEmpty()) {
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);

            manager = new LinearLayoutManager(getContext());
            attending_recycler.setLayoutManager(manager);

            adapter = new InviteeFragmentAdapter(getActivity(), attending, callu);
            attending_recycler.setAdapter(adapter);
        }

        attending_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // The swipe gesture is enabled only while row 0 is fully visible when the scroll state
            // changes; otherwise it is disabled.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                    refresh.setEnabled(true);
                }
                else {
                    refresh.setEnabled(false);
                }
            }
        });

        return view;
    }

    /**
     * Needs the inflated view, so it can run only after onCreateView.
     */
    public void print(String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asynchronous: the list, the cache and the views change only in the callbacks.
     */
    private void getInviteesList() {

        // The event id is read fresh on each call.
        api.fetchInvitees(db.getString("currentevent")).enqueue(new Callback<List<InviteesRes>>() {

            @Override
            public void onResponse(Call<List<InviteesRes>> call, Response<List<InviteesRes>> response) {

                // The spinner stops on every reply, successful or not.
                refresh.setRefreshing(false);

                // On a non-2xx reply only a toast is shown, and the list and cache stay as they
                // were.
                if(response.isSuccessful()) {

                    // When the first invitee's name is the text "null" in any case, the whole
                    // reply is ignored and the list, cache and views are unchanged.
                    if(!response.body().get(0).getName().equalsIgnoreCase("null")) {

                        attending.clear();

                        for(int i=0; i<response.body().size(); ++i) {
                            if(response.body().get(i).getGoing().equalsIgnoreCase("going")) {
                                // Example: name "Sam", plus allowed 2, plus 1, male 1, female 0,
                                // kids 0 gives "Sam-2-1-1-0-0-attending".
                                attending.add(response.body().get(i).getName()+"-"+ response.body().get(i).getPlusAllowed() +"-"+response.body().get(i).getPlus()+"-"+response.body().get(i).getMale()+"-"+response.body().get(i).getFemale()+"-"+response.body().get(i).getKids()+"-attending");
                            }
                        }
                        // The cache is overwritten even with an empty list, so a reopened screen
                        // shows no old invitees.
                        db.putListString("attending", attending);

                        if(attending.size()>0) {
                            // Adapter present: show the list and redraw the refilled entries.
                            if(adapter!=null) {
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                // First data for this screen: build the manager and adapter once.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                                manager = new LinearLayoutManager(getContext());
                                attending_recycler.setLayoutManager(manager);

                                adapter = new InviteeFragmentAdapter(getActivity(), attending, callu);
                                attending_recycler.setAdapter(adapter);
                            }
                        }
                        else {
                            // This fetch emptied the list: redraw it, then show the empty panel.
                            if(adapter!=null) {
                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                            else {
                                // The adapter is attached even with nothing to show, so the
                                // manager exists for the scroll listener, and then the empty panel
                                // is shown.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                                manager = new LinearLayoutManager(getContext());
                                attending_recycler.setLayoutManager(manager);

                                adapter = new InviteeFragmentAdapter(getActivity(), attending, callu);
                                attending_recycler.setAdapter(adapter);

                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                else {
                    print("Invitee load failed");
                }
            }

            @Override
            public void onFailure(Call<List<InviteesRes>> call, Throwable t) {
                // On a network or parsing failure the list and cache keep their previous contents.
                refresh.setRefreshing(false);
                print("Invitee load failed");
            }
        });
    }

    @Override
    public void getPosition(int position) {
    }

    @Override
    public void onRefresh() {
        // The spinner is set here on each refresh path; either callback clears it.
        refresh.setRefreshing(true);
        getInviteesList();
    }

    @Override
    public void onResume() {
        // Also runs just after the first onCreateView, so each display of the fragment fetches
        // again.
        super.onResume();
        refresh.setRefreshing(true);
        getInviteesList();
    }

}
