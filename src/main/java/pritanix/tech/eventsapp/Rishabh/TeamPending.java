/*
 * Shows the pending members of the current event in a pull-to-refresh list. The list first comes
 * from the cached "pending2" strings so something shows at once. onResume and each swipe then
 * fetch the event's members from the API, keep those whose accepted flag is "p" as "name-number"
 * strings, write them back to the cache and redraw. The event fetched is the stored "currentevent"
 * value, not a fragment argument.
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

public class TeamPending extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TITLE = "Pending";
    private RecyclerView.Adapter adapter;
    private RecyclerView pending_recycler;
    private LinearLayoutManager manager;
    private View view;
    private LinearLayout empty;
    private ScrollView content;
    private TinyDB db;
    private ApiInterface api;
    /**
     * Backs the recycler; getTeamMembers clears and refills this same object rather than replacing
     * it, so the list handed to the adapter is the one being changed.
     */
    private ArrayList<String> pending = new ArrayList<>();
    private SwipeRefreshLayout refresh;

    public TeamPending() {
        // Required empty public constructor
    }

    public static TeamPending newInstance() {
        return new TeamPending();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_team_pending, container, false);
        empty = view.findViewById(R.id.empty);
        content = view.findViewById(R.id.content);
        pending_recycler = view.findViewById(R.id.pending);

        db = new TinyDB(view.getContext());
        api = ApiClient.getClient().create(ApiInterface.class);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(TeamPending.this);

        // Replaces the initial list with the cached entries; the adapter is created here only when
        // the cache holds something, otherwise on the first fetch.
        pending = db.getListString("pending2");
        if (!pending.isEmpty()) {
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            manager = new LinearLayoutManager(getContext());
            pending_recycler.setLayoutManager(manager);
            adapter = new TeamMemberFragmentAdapter(getActivity(), pending);
            pending_recycler.setAdapter(adapter);
        }

        pending_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-to-refresh is allowed only while the first row is fully visible, so a
                // downward drag in mid-list scrolls instead of refreshing.
                if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
                    // enable refresh
                    refresh.setEnabled(true);
                } else {
                    // disable refresh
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
    public void print(String x)    {
        Toast.makeText(view.getContext(),x,Toast.LENGTH_SHORT).show();
    }


    /**
     * Fetches members of the stored current event and rebuilds the pending list; a null body
     * leaves the list, cache and views untouched.
     */
    private void getTeamMembers(){

        api.fetchTeamMembers(db.getString("currentevent")).enqueue(new Callback<List<TeamMemberRes>>() {
            @Override
            public void onResponse(Call<List<TeamMemberRes>> call, Response<List<TeamMemberRes>> response) {
                    // The spinner stops on any HTTP response, successful or not, and on a failure.
                    refresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        pending.clear();
                        for (int i =0;i<response.body().size();i++) {
                             // Members with any accepted value other than "p" are left out.
                             // Example: name "A" and number "123" become the entry "A-123".
                             if (response.body().get(i).getAccepted().equalsIgnoreCase("p")) {
                                 pending.add(response.body().get(i).getName() + "-" + response.body().get(i).getNumber());
                             }
                        }

                        // Saved before the views update so the next onCreateView starts from this
                        // result.
                        db.putListString("pending2", pending);

                        if (pending.size() > 0) {
                            if (adapter != null) {
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                pending_recycler.setLayoutManager(manager);
                                adapter = new TeamMemberFragmentAdapter(getActivity(), pending);
                                pending_recycler.setAdapter(adapter);
                            }
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            } else {
                                // With no adapter yet and nothing pending, an empty adapter is
                                // still attached so later fetches take the notify path, then the
                                // empty view replaces the content.
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                pending_recycler.setLayoutManager(manager);
                                adapter = new TeamMemberFragmentAdapter(getActivity(), pending);
                                pending_recycler.setAdapter(adapter);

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
                        refresh.setRefreshing(false);
                        print("Team load failed");
            }
        });

    }

    @Override
    public void onRefresh() {
        // The spinner is switched on here and stays on until the fetch callback turns it off.
        refresh.setRefreshing(true);
        getTeamMembers();
    }

    /**
     * Fetches on every return to the fragment, including the first show after onCreateView, so the
     * cached list is replaced with fresh data each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh.setRefreshing(true);
        getTeamMembers();
    }
}
