/*
 * Shows the current event's team members whose accepted flag marks them as rejected, as a
 * scrolling list of "name-number" strings. onCreateView first fills the list from the "rejected"
 * entry in TinyDB, so rows can appear before the network answers. After that, onResume and
 * pull-to-refresh both call getTeamMembers, which fetches members for the "currentevent" id
 * through the Retrofit ApiInterface. The callback rebuilds the shared rejected list in place,
 * writes it back under the same key, and switches between the content view and the empty
 * placeholder. onCreateView must run before the other methods, since they use the views and
 * clients it assigns.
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

public class Rejected extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TITLE = "Rejected";

    private View view;
    private RecyclerView rejected_recycler;
    private RecyclerView.Adapter adapter;

    private LinearLayoutManager manager;

    private TinyDB db;

    /**
     * The list object the adapter is built on; getTeamMembers clears and refills it rather than
     * replacing it, so notifyDataSetChanged on the existing adapter shows the new rows.
     */
    private ArrayList<String> rejected = new ArrayList<>();

    private SwipeRefreshLayout refresh;

    private ApiInterface api;

    private ScrollView content;

    private LinearLayout empty;

    public static Rejected newInstance() {
        return new Rejected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state){
        view = inflater.inflate(R.layout.fragment_rejected,parent,false);

        empty = view.findViewById(R.id.empty);
        content = view.findViewById(R.id.content);

        rejected_recycler = view.findViewById(R.id.rejected);

        db = new TinyDB(view.getContext());

        api = ApiClient.getClient().create(ApiInterface.class);

        refresh = view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);

        // Replaces the field's initial list with the stored one; the adapter created below wraps
        // this instance.
        rejected = db.getListString("rejected");

        // With nothing stored, no layout manager or adapter is created here; getTeamMembers
        // creates them on its first successful response with a body.
        if(!rejected.isEmpty()){
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            manager = new LinearLayoutManager(getContext());
            rejected_recycler.setLayoutManager(manager);
            adapter = new TeamMemberFragmentAdapter(getActivity(), rejected);
            rejected_recycler.setAdapter(adapter);
        }


        // Pull-to-refresh is only enabled while the list is scrolled to the top
        rejected_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position 0 being fully visible means the list is at its top, so a downward pull
                // should refresh instead of scrolling.
                if(manager.findFirstCompletelyVisibleItemPosition() == 0){
                    refresh.setEnabled(true);
                }else{
                    refresh.setEnabled(false);
                }
            }
        });

        return view;
    }

    /**
     * Takes its context from the view inflated in onCreateView.
     */
    public void print(String m){
        Toast.makeText(view.getContext(),m,Toast.LENGTH_SHORT).show();
    }

    private void getTeamMembers(){
        // The event id comes from the "currentevent" TinyDB string; enqueue runs the call
        // asynchronously and the callback below handles the result later.
        Call<List<TeamMemberRes>> data = api.fetchTeamMembers(db.getString("currentevent"));
        data.enqueue(new Callback<List<TeamMemberRes>>() {
            @Override
            public void onResponse(Call<List<TeamMemberRes>> call, Response<List<TeamMemberRes>> response) {
                // Stops the spinner on any response, successful or not; onFailure does the same,
                // so the spinner never stays on after a fetch.
                refresh.setRefreshing(false);
                if(response.isSuccessful()){
                    // A successful status with a null body leaves the list, the stored copy and
                    // the views unchanged.
                    if(response.body() != null){
                        rejected.clear();
                        // Members whose accepted flag contains "n" are listed as "name-number"
                        for(int i = 0 ; i < response.body().size() ; i++){
                            // For example, a member with accepted "no", name "A" and number "7"
                            // becomes "A-7"; a flag such as "yes" contains no "n" and is skipped.
                            if(response.body().get(i).getAccepted().contains("n")){
                                rejected.add(response.body().get(i).getName() + "-" + response.body().get(i).getNumber());
                            }
                        }
                        // Saving the filtered list lets the next onCreateView show it before the
                        // fetch completes.
                        db.putListString("rejected",rejected);
                        if(rejected.size() > 0){
                            // An existing adapter already wraps rejected, so notifying it is
                            // enough; otherwise the layout manager and adapter are created the
                            // same way as in onCreateView.
                            if(adapter != null){
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }else{
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                rejected_recycler.setLayoutManager(manager);
                                adapter = new TeamMemberFragmentAdapter(getActivity(),rejected);
                                rejected_recycler.setAdapter(adapter);
                            }
                        }else{
                            // With no rejected members, both branches end with the placeholder
                            // visible and the content hidden, and an adapter exists afterwards for
                            // later refreshes.
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }else{
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                rejected_recycler.setLayoutManager(manager);
                                adapter = new TeamMemberFragmentAdapter(getActivity(),rejected);
                                rejected_recycler.setAdapter(adapter);
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                        }
                    }
                }else{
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
        refresh.setRefreshing(true);
        getTeamMembers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on each resume, so returning to this page reloads the list; refresh was
        // assigned in onCreateView, which the fragment lifecycle runs before onResume.
        refresh.setRefreshing(true);
        getTeamMembers();
    }
}
