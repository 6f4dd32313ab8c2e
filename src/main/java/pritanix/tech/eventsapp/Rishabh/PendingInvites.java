/*
 * Lists the events the signed-in user has been invited to but has not answered, and sends the
 * user's accept or reject back to the server. fetchPendingInvites loads the invites for the user
 * id stored in TinyDB, builds one SEPARATOR-joined row per invite and shows them through
 * PendingInvitesAdapter, or an empty view when there are none. The adapter reports button taps
 * through response, which calls updateInvite, and a successful update closes the activity.
 * onCreate and the swipe gesture start the same fetch.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import pritanix.tech.eventsapp.API.models.PendingInvitesRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingInvites extends AppCompatActivity implements PendingInvitesAdapter.MyCallback,SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView pending_recycler;
    private TinyDB tinydb;
    private ScrollView content;
    private LinearLayout empty;
    private ApiInterface api;
    private ArrayList<String> pendinginvites=new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager manager;
    private SwipeRefreshLayout refresh;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_invites);
        empty=findViewById(R.id.empty);
        content=findViewById(R.id.content);
        pending_recycler=findViewById(R.id.pendinginvites);
        tinydb=new TinyDB(getApplicationContext());
        api= ApiClient.getClient().create(ApiInterface.class);
        refresh=findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // The first load from onCreate runs without the spinner; only a swipe turns it on.
        refresh.setRefreshing(false);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Loaded once on creation. The list changes after that only through a swipe.
        fetchPendingInvites();
    }

    private void print(String str) {
        Toast.makeText(this,str, Toast.LENGTH_LONG).show();
    }

    private void fetchPendingInvites(){
        Call<List<PendingInvitesRes>> responsec=api.getPendingInvites(tinydb.getString("userid"));
        responsec.enqueue(new Callback<List<PendingInvitesRes>>() {
            @Override
            public void onResponse(Call<List<PendingInvitesRes>> call, Response<List<PendingInvitesRes>> response) {
                if(response.isSuccessful()){
                    // Cleared when the answer arrives, so a refresh does not append to the old rows.
                    pendinginvites.clear();
                    if(response.body()!=null){
                        for(int i=0;i<response.body().size();i++) {
                            // Entries without an admin are skipped and get no row.
                            if(response.body().get(i).getAdmin()!=null) {
                                // Row format is admin, eventid, eventname, startdate, type and
                                // starttime, joined by PendingInvitesAdapter.SEPARATOR. The adapter
                                // reads fields by these positions, so the order must stay in step.
                                pendinginvites.add(response.body().get(i).getAdmin() + PendingInvitesAdapter.SEPARATOR + response.body().get(i).getEventID() + PendingInvitesAdapter.SEPARATOR + response.body().get(i).getEventName() + PendingInvitesAdapter.SEPARATOR + response.body().get(i).getStartDate() + PendingInvitesAdapter.SEPARATOR + response.body().get(i).getType() + PendingInvitesAdapter.SEPARATOR + response.body().get(i).getStartTime());
                            }
                        }
                    }
                    // A null body and a list with no usable entry both leave no rows.
                    if(!pendinginvites.isEmpty()){
                        empty.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // A new layout manager and adapter are set on every successful fetch, so
                        // the list is rebuilt from pendinginvites rather than notified.
                        manager=new LinearLayoutManager(getApplicationContext());
                        pending_recycler.setLayoutManager(manager);
                        adapter=new PendingInvitesAdapter(PendingInvites.this,pendinginvites,PendingInvites.this);
                        pending_recycler.setAdapter(adapter);
                    }
                    else{
                        print("No Pending Invites!");
                        empty.setVisibility(View.VISIBLE);
                        content.setVisibility(View.GONE);
                    }
                    refresh.setRefreshing(false);
                }
                else{
                    // An unsuccessful answer leaves the rows already on screen as they were.
                    print("Fetching Pending Invites Failed!");
                    refresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<PendingInvitesRes>> call, Throwable t) {
                print("Fetching Pending Invites Failed!");
                refresh.setRefreshing(false);
            }
        });
    }
    /**
     * Sends status "y" or "n" for the given event and the stored user id. Only a body status of
     * "success", in any letter case, counts as done. The activity then finishes and returns to the
     * previous screen.
     */
    private void updateInvite(String status,String eventid){
        Call<pritanix.tech.eventsapp.API.models.Response> responsec=api.updateInvite(eventid,tinydb.getString("userid"),status);
        responsec.enqueue(new Callback<pritanix.tech.eventsapp.API.models.Response>() {
            @Override
            public void onResponse(Call<pritanix.tech.eventsapp.API.models.Response> call, Response<pritanix.tech.eventsapp.API.models.Response> response) {
                if(response.isSuccessful()){
                    if(response.body().getStatus().equalsIgnoreCase("success")){
                        refresh.setRefreshing(false);
                        finish();
                        print("Response Updated Successfully!");
                    }
                    else{
                        print("Updating Failed!");
                       refresh.setRefreshing(false);
                    }
                }
                else{
                    print("Updating Failed!");
                    refresh.setRefreshing(false);

                }
            }

            @Override
            public void onFailure(Call<pritanix.tech.eventsapp.API.models.Response> call, Throwable t) {
                print("Updating Failed!");
                refresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void response(String response,String eventid) {
        // Maps the adapter's "accepted" and "rejected" to "y" and "n". Any other word sends
        // nothing.
        if(response.equalsIgnoreCase("accepted")){
           updateInvite("y",eventid);
        }
        else if(response.equalsIgnoreCase("rejected")){
            updateInvite("n",eventid);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as back, and finish also closes the activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here because the fetch itself never turns it on.
        refresh.setRefreshing(true);
        fetchPendingInvites();
    }
}
