/*
 * Hosts an event's team screen: a navigation drawer, a tabbed pager of team lists, and an invite
 * flow that turns a picked phone contact into a team-member request. Tapping the invite row opens
 * a dialog. Its number button either asks for contacts permission or launches the contact picker,
 * and onActivityResult writes the chosen number back onto that button and sets numberset. The
 * dialog's add button normalises the number and passes it to searchUser. searchUser chains three
 * network calls, each started only from the previous one's success callback: look the user up by
 * number, add them to the event held in eid, then push a notification to them, reporting each
 * outcome as a toast.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import pritanix.tech.eventsapp.API.models.NotificationRes;
import pritanix.tech.eventsapp.API.models.SearchUserRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.READ_CONTACTS;

/**
 * Acts as its own drawer-menu listener and as the click listener for the invite row; onClick
 * ignores every other view.
 */
public class TeamMembers extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private LinearLayout sendinvite;
    private TinyDB db;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TeamMemberViewPagerAdapter mViewPagerAdapter;
    private ApiInterface api;
    /**
     * Event id taken from the launching intent's "id" extra; every addTeamMember call sends it.
     */
    private String eid;
    /**
     * Number button of the most recently shown dialog; onActivityResult writes the picked number
     * into it and the add button reads it back.
     */
    private Button number;
    /**
     * Guards the add button: reset to false each time a dialog opens, set true once a picked
     * contact's number lands in the button.
     */
    private Boolean numberset = false;
    private String userphonenumber;
    private String userid;
    private TextView totalcountB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);

        db = new TinyDB(getApplicationContext());
        userphonenumber = db.getString("userphonenumber");
        userid = db.getString("userid");

        Bundle extras = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        totalcountB = (TextView) findViewById(R.id.totalcountButton);
        setSupportActionBar(toolbar);

        sendinvite = (LinearLayout) findViewById(R.id.sendinvite);
        sendinvite.setOnClickListener(this);

        api = ApiClient.getClient().create(ApiInterface.class);

        // The activity must be started with extras carrying the event id, since getExtras returns
        // null when the intent has none and this line would then throw.
        eid = extras.getString("id");

        totalcountB.setVisibility(View.GONE);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; syncState sets its icon to
        // match the drawer's current open or closed state.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView headerDrawer = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of one shared tint.
        headerDrawer.setItemIconTintList(null);
        headerDrawer.setNavigationItemSelectedListener(this);

        setViewPager();

    }

    /**
     * Long toast used for every status message in the invite flow.
     */
    private void print(String x) {
        Toast.makeText(TeamMembers.this,x,Toast.LENGTH_LONG).show();
    }

    /**
     * Gates the contact picker: true only when READ_CONTACTS is granted.
     */
    private boolean permissionsContact(){
        return ContextCompat.checkSelfPermission(this, READ_CONTACTS)== PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, READ_CONTACTS)== PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Attaches the team pager adapter and links the tab strip to it; an offscreen limit of 3 keeps
     * up to three pages on each side of the current one alive instead of tearing down their views.
     */
    private void setViewPager() {
        mViewPager = findViewById(R.id.bookmark_pager);
        mViewPagerAdapter = new TeamMemberViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout = findViewById(R.id.dashboard_tab);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * Builds a fresh dialog on each call and stores its number button in the field, so only the
     * latest dialog receives a picked contact. Being cancelable, back or an outside tap closes it
     * without inviting anyone.
     */
    public void showDialog(){

        final Dialog dialog = new Dialog(TeamMembers.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_team);
        number = (Button) dialog.findViewById(R.id.number);
        // Reset so a number picked for an earlier dialog does not count for this one.
        numberset = false;
        Button addmember = (Button) dialog.findViewById(R.id.btn_dialog);
        addmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // numberset is set to true only in onActivityResult, after a contact's number has
                // been written to this dialog's button.
                if (!numberset)    {
                    print("Please select a contact");
                }
                else {
                    int numberlength;
                    String number2 = number.getText().toString();
                    // Spaces are removed before the length checks. Example: "+91 12345 67890"
                    // becomes "+911234567890" (13 chars) and substring(3) gives "1234567890";
                    // "911234567890" (12) drops two chars, "01234567890" (11) drops one, and any
                    // other length gets a toast while the dialog stays open.
                    String number3 = number2.replace(" ","");
                    // Strip the country code or trunk prefix to get the 10-digit number
                    if (number3.contains("+91") && number3.length() == 13){
                        numberlength = number3.length();
                        String number4 = number3.substring(3, numberlength);
                        searchUser(number4);
                        dialog.dismiss();
                    }
                    else if (number3.length() == 12 && number3.substring(0,2).equalsIgnoreCase("91")){
                        numberlength = number3.length();
                        String number4 = number3.substring(2, numberlength);
                        searchUser(number4);
                        dialog.dismiss();
                    }

                    else if(number3.length() == 10){
                        searchUser(number3);
                        dialog.dismiss();
                    }
                    else if (number3.length() == 11 && number3.substring(0,1).equalsIgnoreCase("0")){
                        numberlength = number3.length();
                        String number4 = number3.substring(1,numberlength);
                        searchUser(number4);
                        dialog.dismiss();
                    }
                    else    {
                        print("Invalid Number Input!");
                    }

                }
            }
        });
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission this click only requests it; the picker opens on a later tap
                // once permission is granted.
                if(!permissionsContact()){
                    ActivityCompat.requestPermissions(TeamMembers.this,new String[]{READ_CONTACTS,READ_CONTACTS},69);
                }
                else {
                    // Request code 1 is the value onActivityResult matches to recognise the picked
                    // contact.
                    Intent I = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(I, 1);
                }
            }
        });

        dialog.show();

    }


    /**
     * Each step's callback starts the next, so the add call needs the id from a successful search
     * and the notification goes out only after the server reports success for the add. Statuses
     * are compared case-insensitively: "exist" proceeds, while "not found", any other status or an
     * HTTP error ends the chain with a toast.
     */
    private void searchUser(final String number4) {

        print("Please Wait...");

        api.searchUser(number4).enqueue(new Callback<SearchUserRes>() {
            @Override
            public void onResponse(Call<SearchUserRes> call, Response<SearchUserRes> response) {
                if (response.isSuccessful()){
                    if (response.body().getStatus().equalsIgnoreCase("exist")){
                        final String id = response.body().getId();
                        // The id from the search response, not the typed number, identifies the
                        // member added to event eid.
                        api.addTeamMember(eid,id).enqueue(new Callback<pritanix.tech.eventsapp.API.models.Response>() {
                            @Override
                            public void onResponse(Call<pritanix.tech.eventsapp.API.models.Response> call, Response<pritanix.tech.eventsapp.API.models.Response> response) {
                                if (response.isSuccessful()){
                                    if (response.body().getStatus().equalsIgnoreCase("success")){
                                        api.sendPushNotification(id,"New Event Request!","You have a pending invite.").enqueue(new Callback<NotificationRes>() {
                                            @Override
                                            public void onResponse(Call<NotificationRes> call, Response<NotificationRes> response) {
                                                if (response.isSuccessful()){
                                                    // The notification response reports success as the
                                                    // string "1"; any other value or an HTTP error gives
                                                    // a failure toast, though the member has already
                                                    // been added by that point.
                                                    if (response.body().getSuccess().equalsIgnoreCase("1")){
                                                        print("Team Member Invite Sent Successfully!");
                                                    }
                                                    else{
                                                        print("Notification failed!");
                                                    }
                                                }
                                                else{
                                                    print("Notification failed!");
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<NotificationRes> call, Throwable t) {
                                                print("Notification sending failed!");
                                            }
                                        });
                                    }
                                    else if (response.body().getStatus().equalsIgnoreCase("duplicate")){
                                        print("Cannot Invite A Person Twice!");
                                    }
                                    else{
                                        print("Adding Team Member failed!");
                                    }
                                }
                                else{
                                    print("Adding Team Member failed!");
                                }
                            }

                            @Override
                            public void onFailure(Call<pritanix.tech.eventsapp.API.models.Response> call, Throwable t) {
                                print("Adding Team Member failed!");
                            }
                        });
                    }
                    else if (response.body().getStatus().equalsIgnoreCase("not found")){
                        print("This user is not on EventsApp!");
                    }
                    else{
                        print("Searching user failed!");
                    }
                }
                else{
                    print("Searching failed!");
                }
            }

            @Override
            public void onFailure(Call<SearchUserRes> call, Throwable t) {
                print("Searching user failed!");
            }
        });


    }

    /**
     * Dashboard clears the task so it becomes the only activity; logout signs out of Firebase,
     * finishes this screen and brings up the home screen. For every selection the drawer is closed
     * and the item reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            Intent I = new Intent(TeamMembers.this, DashboardActivity.class);
            I.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(I);
        } else if (id == R.id.nav_invite) {
            startActivity(new Intent(TeamMembers.this,PendingInvites.class));

        }
        else if (id == R.id.nav_logout) {
            FirebaseAuth.getInstance().signOut();
            finish();
            Intent I = new Intent(Intent.ACTION_MAIN);
            I.addCategory(Intent.CATEGORY_HOME);
            I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(I);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v == sendinvite)    {
            showDialog();
        }
    }

    /**
     * Handles only request code 1 with RESULT_OK, so a cancelled pick leaves the dialog unchanged.
     * The picked contact's URI is queried for its id and name, then its phone rows are queried by
     * CONTACT_ID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            Cursor cur = getContentResolver().query(uri, null, null, null, null);
            if (cur.getCount() > 0) {
                if (cur.moveToNext()) {
                    String contactid = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Log.e("Names", name);
                    // HAS_PHONE_NUMBER is read as a string and parsed; a contact without a number
                    // leaves the button untouched and numberset false.
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        Cursor pCur = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactid, null, null);

                        // Every phone row overwrites the button text, so for a contact with
                        // several numbers the last row read is the one shown and used.
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Only spaces are removed; other characters such as dashes stay and
                            // change the length that the add button checks.
                            String phone = phoneNo.replaceAll(" ", "");
                            number.setText(phone);
                            numberset = true;
                        }
                        pCur.close();
                    }
                }
            }
            cur.close();
        }
    }
}
