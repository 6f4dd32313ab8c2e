/*
 * Shows one event's details from the launching intent's extras and acts as the hub for that
 * event's other screens. onCreate reads the extras, saves the event ids, formats the time and
 * address, and wires the cards. The invitee and team-member cards fetch their lists from the API
 * asynchronously, sort each record into status lists as dash-joined strings, save them through
 * TinyDB, and only then open the list screen. The invitee path first needs READ_PHONE_STATE; when
 * the grant comes back later, onRequestPermissionsResult repeats the same steps. Deleting goes
 * through a confirmation dialog and an API call before returning to the dashboard.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import pritanix.tech.eventsapp.API.models.InviteesRes;
import pritanix.tech.eventsapp.API.models.TeamMemberRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.BudgetActivity;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.Old.EventTask;
import pritanix.tech.eventsapp.Old.Expenses;
import pritanix.tech.eventsapp.Old.Gallery;
import pritanix.tech.eventsapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsPage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private TextView title,address,description,date,time;
    private ImageView edit,del;
    /**
     * Status lists are created in the constructor and reused for every fetch. The first three hold
     * invitees and the last three hold team members. The click handlers clear them before each
     * fetch, because the fetch callbacks only append.
     */
    private ArrayList<String> attending,notattending,pending,accepted,rejected,pending2;
    private CardView invitee,task,budget,expenses,teammembers,gallery;
    /**
     * There are two separate ids from the extras. eid (the "id" extra) goes to every API call and
     * to the invitee and team screens. theventid (the "eventid" extra) goes to the task and
     * expense screens and to default shared preferences.
     */
    public String theventid;
    private String eid;
    private TinyDB db;
    private ProgressDialog progressDialog;
    private ApiInterface api;

    public EventsPage() {
        attending = new ArrayList<>();
        notattending = new ArrayList<>();
        pending = new ArrayList<>();
        accepted = new ArrayList<>();
        rejected = new ArrayList<>();
        pending2 = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        final Bundle extras = getIntent().getExtras();
        db = new TinyDB(getApplicationContext());
        api = ApiClient.getClient().create(ApiInterface.class);

        title = (TextView) findViewById(R.id.title);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        description = (TextView) findViewById(R.id.description);
        address = (TextView) findViewById(R.id.address);
        invitee = (CardView) findViewById(R.id.event_invitee_button);
        teammembers = (CardView) findViewById(R.id.teammembers);
        task = (CardView) findViewById(R.id.event_task_button);
        budget = (CardView) findViewById(R.id.event_budegt_button);
        expenses = (CardView) findViewById(R.id.event_expense_button);
        edit = (ImageView) findViewById(R.id.event_edit);
        del = (ImageView) findViewById(R.id.event_delete);
        gallery = (CardView) findViewById(R.id.event_gallery_button);

        // The "id" extra is written under "currentevent" here and written again just before
        // InviteeList opens.
        eid = extras.getString("id");
        db.putString("currentevent",eid);
        String mtitle = extras.getString("title");
        String mdescription = extras.getString("description");
        String maddress = extras.getString("address");
        String mdate = extras.getString("date");
        String mtime = extras.getString("time");
        theventid = extras.getString("eventid");
        // Writes theventid under "eventid" in the default shared preferences; apply() writes to
        // disk in the background, but the value can be read back at once.
        seteventId(getApplicationContext(), theventid);
        if (!mtime.isEmpty()) {
            // Removes every space, so a value such as "14 : 05" becomes "14:05" before it is
            // parsed.
            mtime = mtime.replaceAll(" ","");
        }
        //convert to 12hr format
        try {
            // Parses with H (0-23) and formats with h (1-12) plus AM/PM. For example, "14:05"
            // becomes "2:05 PM" and "12:30" becomes "12:30 PM". If parsing fails, including on
            // empty text, mtime keeps the stripped text.
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            Date dt = sdf.parse(mtime);
            sdf = new SimpleDateFormat("h:mm a");
            mtime = sdf.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SpannableString st = new SpannableString(mdate);
        SpannableString st2 = new SpannableString(mtime);
        SpannableString st3 = new SpannableString(maddress);
        date.setText(st);
        title.setText(mtitle);
        time.setText(st2);
        description.setText(mdescription);
        // This is a case-sensitive regex replace of the whole word "and" only. For example,
        // "Hall and Lawn" becomes "Hall  |  Lawn", and "Grand Hall" stays as it is.
        address.setText(st3.toString().replaceAll("\\band\\b"," | "));

        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list makes the drawer icons keep their own colors instead of all taking one
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        invitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without READ_PHONE_STATE the list does not load. The permission is requested
                // with code 69, and onRequestPermissionsResult must check that same code to carry
                // on with the load.
                if (ContextCompat.checkSelfPermission(EventsPage.this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EventsPage.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, 69);
                } else {
                    // The name is taken from the "title" extra, not from the on-screen title.
                    db.putString("currenteventname", extras.getString("title"));
                    attending.clear();
                    notattending.clear();
                    pending.clear();

                    getInviteesList();
                }
            }
        });

        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EventTask and Expenses receive theventid, while BudgetActivity and Gallery are
                // started with no extras at all.
                Intent intent = new Intent(EventsPage.this,EventTask.class);
                overridePendingTransition(R.anim.trans_right_out,R.anim.trans_right_in);
                intent.putExtra("eventid", theventid);
                startActivity(intent);
            }
        });

        budget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventsPage.this, BudgetActivity.class);
                startActivity(intent);
            }
        });

        expenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventsPage.this, Expenses.class);
                intent.putExtra("eventid",theventid);
                startActivity(intent);
            }
        });

        teammembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are cleared before each fetch because getTeamMembers appends to these
                // fields; without the clear, repeated taps would duplicate entries.
                accepted.clear();
                rejected.clear();
                pending2.clear();

                getTeamMembers();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditEvent reads the event from the same extras that this page was opened with.
                Intent intent = new Intent(EventsPage.this,EditEvent.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is deleted only after the user confirms in the dialog.
                deleteDialog();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventsPage.this,Gallery.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A short toast helper, used by both fetch callbacks to report failures.
     */
    public void print(String event){
        Toast.makeText(this, event, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches invitees for eid asynchronously; Retrofit delivers the result on the main thread, so
     * the callbacks can touch views and start activities. Any successful response opens
     * InviteeList. An HTTP error or a network failure only shows a toast and opens nothing.
     */
    private void getInviteesList(){
        api.fetchInvitees(eid).enqueue(new Callback<List<InviteesRes>>() {
            @Override
            public void onResponse(@NonNull Call<List<InviteesRes>> call, @NonNull Response<List<InviteesRes>> response) {
                if (response.isSuccessful()){
                    List<InviteesRes> inviteesList = response.body();
                    // A first record whose name is "null" (any case) marks a list with no real
                    // invitees. The loop is then skipped and the lists are saved as the caller
                    // left them, which is empty after its clear.
                    if(!inviteesList.get(0).getName().equalsIgnoreCase("null")){
                        for(int i=0; i<response.body().size(); i++){
                            // Each record lands in at most one list. "going" (any case) is checked
                            // first, then any value containing lowercase "not", then "pending"
                            // (any case); any other value is dropped.
                            if(response.body().get(i).getGoing().equalsIgnoreCase("going")){
                                // Each entry holds seven dash-separated fields:
                                // name-plusAllowed-plus-male-female-kids-status; pending entries
                                // add the number and the RSVP id as fields 7 and 8, as Pending
                                // stores them.
                                // InviteeFragmentAdapter splits at the last six (or eight) "-", so
                                // only the name may hold a "-".
                                attending.add(response.body().get(i).getName() + "-" + response.body().get(i).getPlusAllowed() + "-" +
                                        response.body().get(i).getPlus() + "-" + response.body().get(i).getMale() + "-" +
                                        response.body().get(i).getFemale() + "-" + response.body().get(i).getKids() + "-attending");
                            } else if(response.body().get(i).getGoing().contains("not")){
                                notattending.add(response.body().get(i).getName() + "-" + response.body().get(i).getPlusAllowed() + "-" +
                                        response.body().get(i).getPlus() + "-" + response.body().get(i).getMale() + "-" +
                                        response.body().get(i).getFemale() + "-" + response.body().get(i).getKids() + "-not going");
                            } else if(response.body().get(i).getGoing().equalsIgnoreCase("pending")){
                                // For example, a pending record gives
                                // "Guest-2-1-1-0-0-pending-12345-7", which has nine dash-separated
                                // parts.
                                pending.add(response.body().get(i).getName() + "-" + response.body().get(i).getPlusAllowed() + "-" +
                                        response.body().get(i).getPlus() + "-" + response.body().get(i).getMale() + "-" +
                                        response.body().get(i).getFemale() + "-" + response.body().get(i).getKids() + "-pending-" +
                                        response.body().get(i).getNumber() + "-" + response.body().get(i).getID());
                            }
                        }
                        // The lists are saved before the next screen starts, so InviteeList can
                        // read them under these keys. The intent itself carries only the id and
                        // the trimmed title.
                        db.putListString("attending",attending);
                        db.putListString("notattending",notattending);
                        db.putListString("pending",pending);

                        Intent intent = new Intent(EventsPage.this,InviteeList.class);
                        db.putString("currentevent",eid);
                        intent.putExtra("id",eid);
                        intent.putExtra("name",title.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        db.putListString("attending",attending);
                        db.putListString("notattending",notattending);
                        db.putListString("pending",pending);

                        Intent intent = new Intent(EventsPage.this,InviteeList.class);
                        db.putString("currentevent",eid);
                        intent.putExtra("id",eid);
                        intent.putExtra("name",title.getText().toString().trim());
                        startActivity(intent);
                    }
                } else {
                    print("Invitee load failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<InviteesRes>> call, @NonNull Throwable t) {
                print("Invitee load failed");
            }
        });
    }

    /**
     * Follows the same flow for team members: each record becomes "name-number" in one of three
     * lists according to its accepted flag. The lists are then saved and TeamMembers opens with
     * eid. A null body still saves the emptied lists and opens the screen.
     */
    private void getTeamMembers() {
        api.fetchTeamMembers(eid).enqueue(new Callback<List<TeamMemberRes>>() {
            @Override
            public void onResponse(@NonNull Call<List<TeamMemberRes>> call, @NonNull Response<List<TeamMemberRes>> response) {
                if (response.isSuccessful()){
                    if (response.body() != null){
                        for (int i=0;i<response.body().size(); i++){
                            // Order matters here. "y" (any case) is checked first, then any value
                            // containing lowercase "n", then "p" (any case). For example, "n" goes
                            // to rejected, while "N" matches none of the checks and is dropped.
                            if (response.body().get(i).getAccepted().equalsIgnoreCase("y"))
                                accepted.add(response.body().get(i).getName() + "-" +
                                        response.body().get(i).getNumber());
                            else if (response.body().get(i).getAccepted().contains("n"))
                                rejected.add(response.body().get(i).getName() + "-" +
                                        response.body().get(i).getNumber());
                            else if (response.body().get(i).getAccepted().equalsIgnoreCase("p"))
                                pending2.add(response.body().get(i).getName() + "-" +
                                        response.body().get(i).getNumber());
                        }
                        db.putListString("accepted", accepted);
                        db.putListString("rejected", rejected);
                        db.putListString("pending2", pending2);

                        Intent intent = new Intent(EventsPage.this, TeamMembers.class);
                        intent.putExtra("id", eid);
                        startActivity(intent);
                    } else {
                        db.putListString("accepted", accepted);
                        db.putListString("rejected", rejected);
                        db.putListString("pending2", pending2);

                        Intent intent = new Intent(EventsPage.this, TeamMembers.class);
                        intent.putExtra("id", eid);
                        startActivity(intent);
                    }
                } else {
                    print("Team load failed");
                }
            }

            @Override
            public void onFailure(Call<List<TeamMemberRes>> call, Throwable t) {
                print("Team load failed");
            }
        });
    }

    private void deleteDialog() {
        // Builds a confirmation dialog from the dialog_invite layout, replacing its two texts with
        // the delete warning.
        final Dialog dialog = new Dialog(EventsPage.this);
        // A transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so back or an outside tap cannot close it; only the two
        // buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_invite);

        TextView title, text;
        final Button no, yes;

        title =  dialog.findViewById(R.id.notif);
        text = dialog.findViewById(R.id.notify);
        title.setText("Are you sure you want to delete this event?");
        text.setText("CAUTION: This action cannot be undone.");
        no = dialog.findViewById(R.id.no);
        yes = dialog.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Kept in a field so the async callbacks below can dismiss it on every outcome.
                progressDialog = ProgressDialog.show(EventsPage.this, "Deleting Event",
                        "Please wait...");

                // Sends eid together with the user id saved under "userid".
                api.deleteEvent(eid, db.getString("userid")).enqueue(new Callback<pritanix.tech.eventsapp.API.models.Response>() {
                    @Override
                    public void onResponse(@NonNull Call<pritanix.tech.eventsapp.API.models.Response> call,
                            @NonNull Response<pritanix.tech.eventsapp.API.models.Response> response) {
                        if (response.isSuccessful()){
                            // Only a body status of "success" (any case) counts as deleted. The
                            // activity is then finished, so going back cannot return to the
                            // deleted event.
                            if (response.body().getStatus().equalsIgnoreCase("success")){
                                progressDialog.dismiss();
                                Intent intent = new Intent(EventsPage.this,DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Failed to delete event!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Failed to delete event!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<pritanix.tech.eventsapp.API.models.Response> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Failed to delete event!", Toast.LENGTH_SHORT).show();
                    }
                });
            }});

        dialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Dashboard finishes this page, while Pending Invites opens on top of it. Logout signs out
        // of Firebase, finishes this page and opens the home screen in a new task. For every item,
        // including unmatched ones, the drawer closes and true is returned.
        if (id == R.id.nav_dashboard) {
            Intent intent = new Intent(this,DashboardActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_invite) {
            Intent intent = new Intent(this,PendingInvites.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            FirebaseAuth.getInstance().signOut();
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Static, so it needs only a context. It stores the id under "eventid" in the app's default
     * shared preferences.
     */
    public static void seteventId(Context context, String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("eventid", id);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. The dashboard is then started
        // explicitly, so back lands there and not on whatever screen was below.
        super.onBackPressed();
        Intent intent = new Intent(EventsPage.this,DashboardActivity.class);
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 69: {
                // grantResults can be empty when the request is interrupted, which is why the
                // length is checked before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the invitee click path. The title is read from getIntent() again
                    // because the onCreate extras are not in scope here.
                    db.putString("currenteventname", getIntent().getExtras().getString("title"));
                    attending.clear();
                    notattending.clear();
                    pending.clear();

                    getInviteesList();
                } else {
                    print("Cannot proceed without this permission.");
                }
                return;
            }
        }
    }
}
