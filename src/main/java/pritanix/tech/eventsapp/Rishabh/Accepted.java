/*
 * Shows the team members who accepted the current event, as a swipe-to-refresh list. onCreateView
 * first fills the list from the TinyDB cache under "accepted". Each resume and each swipe then
 * asks the API for the team of the event id stored under "currentevent". From that reply it keeps
 * the members whose accepted flag is "y" in any case, and writes each as "name-number". The result
 * is saved back to the cache, and the fragment switches between the empty panel and the list. The
 * list object is cleared and refilled in place rather than replaced, and the adapter is then told
 * to redraw.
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

import pritanix.tech.eventsapp.API.models.TeamMemberRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Accepted extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TITLE = "Accepted";

    private View view;

    /**
     * Two views that take turns: each display step makes one of them visible and hides the other.
     */
    private LinearLayout empty;
    private ScrollView content;

    /**
     * Stays null until an adapter is built; the scroll listener reads it.
     */
    private LinearLayoutManager manager;
    private RecyclerView accepted_recycler;
    /**
     * Null until the first non-empty cache or the first successful fetch. Later fetches check it
     * to choose between building the adapter and calling notifyDataSetChanged.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Entries have the form "name-number". onCreateView replaces this initial empty list with the
     * cached one.
     */
    private ArrayList<String> accepted = new ArrayList<>();

    private TinyDB db;
    private ApiInterface api;

    private SwipeRefreshLayout refresh;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Accepted() {}

    public static Accepted newInstance() {
        return new Accepted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_accepted, container, false);

        empty = (LinearLayout) view.findViewById(R.id.empty);
        content = (ScrollView) view.findViewById(R.id.content);

        accepted_recycler = (RecyclerView) view.findViewById(R.id.accepted);

        // Keys read and written through this store: "accepted" and "currentevent".
        db = new TinyDB(view.getContext());
        api = ApiClient.getClient().create(ApiInterface.class);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);

        // The list saved by the last successful fetch appears before any network reply arrives.
        accepted = db.getListString("accepted");

        // With an empty cache no adapter or manager is set here, and the views keep the visibility
        // the layout gives them until a fetch completes.
        if(!accepted.isEmpty()) {
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);

            manager = new LinearLayoutManager(getContext());
            accepted_recycler.setLayoutManager(manager);

            adapter = new TeamMemberFragmentAdapter(getActivity(), accepted);
            accepted_recycler.setAdapter(adapter);
        }

        accepted_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Swipe-to-refresh is allowed only when row 0 is fully on screen as the scroll state
            // changes. Scrolled to show row 3 at the top, it returns 3 and the swipe is disabled.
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
     * Uses the inflated view's context, so it needs onCreateView to have run.
     */
    public void print(String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs asynchronously: the list, cache and views change only inside the callbacks below.
     */
    private void getTeamMembers() {

        // The event id is read on every call, so a changed "currentevent" takes effect on the next
        // refresh.
        api.fetchTeamMembers(db.getString("currentevent")).enqueue(new Callback<List<TeamMemberRes>>() {

            @Override
            public void onResponse(Call<List<TeamMemberRes>> call, Response<List<TeamMemberRes>> response) {

                // The spinner stops on any HTTP response, successful or not, and on a failure.
                refresh.setRefreshing(false);

                // On a non-2xx reply the list and cache are left as they were. A successful reply
                // with a null body changes nothing except the spinner.
                if(response.isSuccessful()) {

                    if(response.body()!=null) {

                        accepted.clear();

                        for(int i=0; i<response.body().size(); ++i) {
                            // Example: a member with accepted "Y", name "Sam" and number "555"
                            // becomes "Sam-555". Members with any other flag are dropped.
                            if(response.body().get(i).getAccepted().equalsIgnoreCase("y")) {
                                accepted.add(response.body().get(i).getName()+"-"+response.body().get(i).getNumber());
                            }
                        }
                        // The cache is written even when empty, so the next onCreateView shows no
                        // stale entries.
                        db.putListString("accepted", accepted);

                        if(accepted.size()>0) {
                            // Adapter already attached: showing the list and redrawing the
                            // refilled list is enough.
                            if(adapter!=null) {
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                // The first data for this screen: it builds the manager and
                                // adapter once, and later fetches take the notify path.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                                manager = new LinearLayoutManager(getContext());
                                accepted_recycler.setLayoutManager(manager);

                                adapter = new TeamMemberFragmentAdapter(getActivity(), accepted);
                                accepted_recycler.setAdapter(adapter);
                            }
                        }
                        else {
                            // The list was emptied by this fetch: redraw it, then show the empty
                            // panel.
                            if(adapter!=null) {
                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                            else {
                                // No adapter yet and nothing accepted. The adapter is still
                                // attached so the manager exists for the scroll listener, and then
                                // the empty panel replaces the list.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                                manager = new LinearLayoutManager(getContext());
                                accepted_recycler.setLayoutManager(manager);

                                adapter = new TeamMemberFragmentAdapter(getActivity(), accepted);
                                accepted_recycler.setAdapter(adapter);

                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                else {
                    print("Team load failed");
                }
            }

            @Override
            public void onFailure(Call<List<TeamMemberRes>> call, Throwable t) {
                // Network or parsing failure: the list and cache keep their previous contents.
                refresh.setRefreshing(false);
                print("Team load failed");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each refresh path sets the spinner here, and both callbacks turn it off.
        refresh.setRefreshing(true);
        getTeamMembers();
    }

    @Override
    public void onResume() {
        // Also runs right after the first onCreateView, so every display of the fragment triggers
        // a fetch.
        super.onResume();
        refresh.setRefreshing(true);
        getTeamMembers();
    }

}
