/*
 * Shows an event's invitees in tabbed pages, starts the contact-picking flow for new invites, and
 * resends SMS invites to every entry stored in TinyDB under "pending". The event id and name come
 * from the intent extras. Guest counts come from a Volley request, and the drawer either navigates
 * away or signs out. A resend goes from the resend tap to a confirmation dialog, then prepareSIM,
 * then an optional dual-SIM chooser, then sendSMS. The chosen subscription id is kept in the sim
 * field between those steps.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteeList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private LinearLayout sendinvite;
    private ArrayList<Integer> simCardList;
    private List<SubscriptionInfo> subscriptionInfoList;
    private SubscriptionManager sm;
    /**
     * Subscription id that sendSMS sends through. prepareSIM treats 400 as "no SIM chosen yet" and
     * skips SIM detection for any other value. getSubscriptionIDForSingleSIM or the chooser sets
     * it, and sendSMS puts it back to 400.
     */
    private int sim = 400;
    private SmsManager sms;
    private String eid;
    private TinyDB tinydb;
    private Dialog ds;
    private CheckBox donotshow;
    private ApiInterface api;
    private Button understood;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private InviteeViewPagerAdapter mViewPagerAdapter;
    private ImageView resend;
    /**
     * Reloaded from TinyDB before each use: on the resend tap and again in sendSMS.
     */
    private ArrayList<String> pending = new ArrayList<>();
    private ArrayList<String> pendinginvitees = new ArrayList<>();
    public String eventname;
    private TextView totalcountB;
    /**
     * Guest counts are kept as the strings the server sends. They stay "0" until fetchCount's
     * response arrives. count is recomputed from the other three each time the totals dialog
     * opens.
     */
    public String count = "0";
    public String male = "0";
    public String female = "0";
    public String kids = "0";
    private Button number;
    private Boolean numberset = false;


    /**
     * Request code that onRequestPermissionsResult matches to continue the invite flow.
     */
    final int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitee_list);
        // getExtras must not be null here, since the "id" and "name" reads below would throw
        // otherwise.
        Bundle b = getIntent().getExtras();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sendinvite = (LinearLayout) findViewById(R.id.sendinvite);
        totalcountB = (TextView) findViewById(R.id.totalcountButton);
        resend = (ImageView) findViewById(R.id.resend);
        resend.setOnClickListener(this);
        sendinvite.setOnClickListener(this);
        api = ApiClient.getClient().create(ApiInterface.class);
        eid = b.getString("id");
        eventname = b.getString("name");
        tinydb = new TinyDB(getApplicationContext());
        sm = getSystemService(SubscriptionManager.class);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        setViewPager();
        // Starts the count request right away, so the totals dialog usually has server values; if
        // it opens before the response arrives, it shows zeros.
        fetchCount(eid);

        totalcountB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog ds = new Dialog(InviteeList.this);
                ds.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ds.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ds.setCancelable(true);
                ds.setContentView(R.layout.totalcount_dialog);
                TextView title = (TextView) ds.findViewById(R.id.eventtitle);
                TextView malecount = (TextView) ds.findViewById(R.id.malecount);
                TextView femalecount = (TextView) ds.findViewById(R.id.femalecount);
                TextView kidscount = (TextView) ds.findViewById(R.id.babycount);
                TextView totalcount = (TextView) ds.findViewById(R.id.totalcount);
                // Example: male "3", female "2" and kids "1" give count "6". A value that is not
                // an integer makes parseInt throw here.
                count = String.valueOf( Integer.parseInt(male) + Integer.parseInt(female) + Integer.parseInt(kids));
                title.setText("Event Name: " + eventname);
                malecount.setText(male);
                femalecount.setText(female);
                kidscount.setText(kids);
                totalcount.setText(count);
                ds.show();
            }
        });



    }

    /**
     * Returns false at the first permission that is not granted. A null context or a null
     * permission array counts as all granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setViewPager() {
        //ViewPager
        mViewPager = (ViewPager) findViewById(R.id.bookmark_pager);
        mViewPagerAdapter = new InviteeViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Keeps pages up to three positions from the current tab alive, so switching tabs does not
        // destroy and rebuild their fragments.
        mViewPager.setOffscreenPageLimit(3);

        //Views
        mTabLayout = (TabLayout) findViewById(R.id.dashboard_tab);
        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * This fills simCardList with the active subscription ids, which the dual-SIM chooser reads
     * later. A null list means no active subscription, and the list is then left as it was.
     */
    private void setupSMSManager(){

        if (sm.getActiveSubscriptionInfoList() != null) {

            // A new list on each call, so ids from an earlier call are dropped.
            simCardList = new ArrayList<Integer>();
            subscriptionInfoList = sm.getActiveSubscriptionInfoList();

            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                int id = subscriptionInfo.getSubscriptionId();
                simCardList.add(id);
            }

        } else {

            Toast.makeText(this, "No SIM inserted. You won't be able to send SMS!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds simCardList from the active subscriptions and returns true only when there are
     * exactly two; one, three or more take the single-SIM path. The list must be non-null.
     * prepareSIM ensures this by calling this method only after getSubscriptionIDForSingleSIM
     * found a non-empty list.
     */
    private boolean isDualSIM(){

        simCardList = new ArrayList<Integer>();

        subscriptionInfoList = sm.getActiveSubscriptionInfoList();

        for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
            int id = subscriptionInfo.getSubscriptionId();
            simCardList.add(id);
        }

        if(simCardList.size() == 2) {
            return true;
        }

        return false;
    }

    /**
     * This stores the first active subscription id in sim, so pressing Done in the chooser without
     * tapping a SIM sends through the first one. It returns 404 when there is no active subscription.
     */
    private int getSubscriptionIDForSingleSIM(){

        if (sm.getActiveSubscriptionInfoList() != null && !sm.getActiveSubscriptionInfoList().isEmpty()) {

            sim = sm.getActiveSubscriptionInfoList().get(0).getSubscriptionId();
            return sim;

        }else {
            return 404;
        }

    }

    /**
     * With no SIM it only shows a toast. With exactly two it opens the chooser and leaves the
     * sending to that dialog's Done button. Otherwise it sends at once. Example: with active
     * subscriptions 1 and 2, sim first becomes 1, then the chooser opens, and Done without a tap
     * sends through 1.
     */
    private void prepareSIM(){

        if(sim == 400) {

            // Besides checking, this call stores the first subscription id in sim as the default
            // choice.
            if (getSubscriptionIDForSingleSIM() != 404) {

                if (isDualSIM()) {

                    showDualSIMChooser();

                } else {

                    //SIM is a single SIM

                    sim = getSubscriptionIDForSingleSIM();
                    sendSMS();

                }

            } else {

                Toast.makeText(InviteeList.this, "No SIM inserted. Please insert a SIM and try again!", Toast.LENGTH_LONG).show();
            }
        }else{
            // sim already holds a choice, so detection is skipped.
            sendSMS();
        }

    }

    private void showDualSIMChooser(){
        // The dialog cannot be cancelled, so Done is the only way out and it always sends. Tapping
        // a SIM row swaps the two border drawables to mark the selected row. The rows index
        // simCardList, so isDualSIM must have filled it with two ids beforehand.
        ds = new Dialog(this);
        ds.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ds.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ds.setCancelable(false);
        ds.setContentView(R.layout.dual_sim_chooser);
        final LinearLayout sim1 = (LinearLayout) ds.findViewById(R.id.sim1);
        final LinearLayout sim2 = (LinearLayout) ds.findViewById(R.id.sim2);
        Button done = (Button) ds.findViewById(R.id.done);

        sim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sim = simCardList.get(0);

                sim1.setBackgroundResource(R.drawable.editborder);
                sim2.setBackgroundResource(R.drawable.editborder2);

            }
        });

        sim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sim = simCardList.get(1);

                sim1.setBackgroundResource(R.drawable.editborder2);
                sim2.setBackgroundResource(R.drawable.editborder);

            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ds.dismiss();
                sendSMS();
            }
        });

        ds.show();
    }


    /**
     * Each pending entry is split into its nine '-'-separated fields. Index 0 is the name, 7 the
     * phone number and 8 the RSVP id.
     */
    private void sendSMS(){
        sms = SmsManager.getDefault();
        pending = tinydb.getListString("pending");

        for (int i = 0; i < pending.size(); i++) {
            String invitee[] = TinyDB.fields(pending.get(i), 9);
            String messageBody = "Hi " + invitee[0] + "! You have been invited to an event (" + tinydb.getString("currenteventname") + ") by " + tinydb.getString("username") + ". Please click the link below to confirm your entry. Thank You\nEventsApp Team \n\n http://invites.example/app/rspv/RSVP.php?id=" + invitee[8];
            // divideMessage splits the text into parts that each fit in one SMS, and they are sent
            // together as a multipart message. The null intents mean no sent or delivered
            // callbacks are received.
            ArrayList<String> sms = SmsManager.getDefault().divideMessage(messageBody);
            // Binds the send to the subscription in sim, so the chosen SIM is used rather than the
            // default one.
            SmsManager smsMgrInstance = SmsManager.getSmsManagerForSubscriptionId(sim);
            smsMgrInstance.sendMultipartTextMessage(invitee[7], null, sms, null, null);
        }

        // Shown once after the loop, whether or not any message actually went out.
        Toast.makeText(InviteeList.this, "Invites resent!", Toast.LENGTH_SHORT).show();

        // Resetting to 400 makes the next resend detect SIMs again instead of reusing this choice.
        sim = 400;
    }


    /**
     * Ticking the box stores "understood" as true, so onClick and onRequestPermissionsResult skip
     * this dialog afterwards; leaving it clear stores false. Either way the button then opens
     * SelectMultipleContacts with the event id.
     */
    public void showDialog() {
        final Dialog d = new Dialog(InviteeList.this);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.dialog_share);
        donotshow = (CheckBox) d.findViewById(R.id.donotshow);
        understood = (Button) d.findViewById(R.id.understood);


        understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (donotshow.isChecked()) {
                    tinydb.putBoolean("understood", true);

                } else {
                    tinydb.putBoolean("understood", false);

                }
                d.dismiss();
                Intent i = new Intent(InviteeList.this, SelectMultipleContacts.class);
                i.putExtra("id", eid);
                startActivity(i);
            }
        });
        d.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            Intent i = new Intent(InviteeList.this, DashboardActivity.class);
            // These flags clear the existing task, so the dashboard starts as the only activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        } else if (id == R.id.nav_invite) {
            startActivity(new Intent(InviteeList.this, PendingInvites.class));

        } else if (id == R.id.nav_logout) {

            // Signs out of Firebase, finishes this screen and sends the user to the launcher's
            // home screen.
            FirebaseAuth.getInstance().signOut();
            InviteeList.this.finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);



        }




        // The drawer closes for every item. Returning true marks the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reuses the delete_dialog layout with its texts replaced. No only dismisses; Yes dismisses
     * and then starts prepareSIM.
     */
    private void showResendDialog() {
        final Dialog d = new Dialog(this);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.delete_dialog);
        TextView notif = (TextView) d.findViewById(R.id.notif);
        TextView notify = (TextView) d.findViewById(R.id.notify);
        notif.setText("Resend invites?");
        notify.setText("This will resend SMS invites to all pending invitees.");
        Button no = (Button) d.findViewById(R.id.no);
        Button yes = (Button) d.findViewById(R.id.yes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { d.dismiss(); }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                d.dismiss();
                prepareSIM();

            }
        });
        d.show();

    }

    @Override
    public void onClick(View view) {
        if(view == sendinvite){
            // All four permissions are needed. If any is missing they are requested, and the flow
            // continues in onRequestPermissionsResult.
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);

            } else {

                if(tinydb.getBoolean("understood")){
                    Intent i = new Intent(InviteeList.this, SelectMultipleContacts.class);
                    i.putExtra("id", eid);
                    startActivity(i);
                }
                else{
                    showDialog();
                }


            }

        }else if(view == resend){

            pending = tinydb.getListString("pending");
            // An empty stored list stops here, so the dialog and SIM setup only run when there is
            // something to resend.
            if(pending.size() == 0){

                Toast.makeText(this, "No Pending Invites", Toast.LENGTH_LONG).show();

            }else{
                showResendDialog();
                // show() returns without waiting, so the SIM list is filled, or the no-SIM toast
                // shown, while the confirmation dialog is still open.
                setupSMSManager();
            }

        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cur = cr.query(contactData, null, null, null, null);
                if (cur.getCount() > 0) {
                    if (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (pCur.moveToNext()) {
                                String phno = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                number.setText(phno);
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

    /**
     * Sends a GET whose event id comes from the default shared preferences entry "eventid", then
     * copies male, female and kids out of the response's "data" array. The loop keeps the last
     * element's values. An empty array, a JSON error or a network error leaves the previous counts
     * in place. A new RequestQueue is built on every call.
     */
    public void fetchCount(String id) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "https://invites.example/app/fetchtotalinvitee.php?eventid=" + PreferenceManager.getDefaultSharedPreferences(this).getString("eventid", null);

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject j = new JSONObject(response);
                            JSONArray jsonArray = j.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                male = json.getString("male");
                                female = json.getString("female");
                                kids = json.getString("kids");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", "error" + error.toString());
            }
        });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        if(reqCode == PERMISSION_ALL){

            if (!hasPermissions(this, PERMISSIONS)) {

                Toast.makeText(this, "All the permissions are required for this feature. Please allow access to all.", Toast.LENGTH_LONG).show();

            } else {

                if(tinydb.getBoolean("understood")){
                    Intent i = new Intent(InviteeList.this, SelectMultipleContacts.class);
                    i.putExtra("id", eid);
                    startActivity(i);
                }
                else{
                    showDialog();
                }
            }

        }
    }
}
