/*
 * Lets the user pick phone contacts and invite them to an event by SMS or WhatsApp. Once
 * READ_CONTACTS is granted, phone numbers are read from the contacts provider, cut down to ten
 * digits, deduplicated and sorted into "name-number-field" strings that ContactsAdapter shows.
 * Pressing save checks the selection kept in TinyDB under "selectedinvitees" and opens a
 * confirmation dialog. From there the flow goes through SIM selection to sendSMS, or, for a single
 * invitee, can go to sendWhatsApp. Both senders post the batch to addInvitee for the event id from
 * the launching intent, pair each returned id with the selected name and number by index, and
 * close the activity once the request returns or fails.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import pritanix.tech.eventsapp.API.models.AddInviteeRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMultipleContacts extends AppCompatActivity implements ContactsAdapter.MyInterface{

    private LinearLayout empty;
    private ScrollView content;
    private RecyclerView contactsrecycler;
    private LinearLayoutManager manager;
    private ContactsAdapter adapter;
    private SearchView searchView;
    private ApiInterface api;
    /**
     * Event id read from the launching intent's "id" extra and sent with every addInvitee request.
     */
    private String eid;
    private SubscriptionManager sm;
    private List<SubscriptionInfo> subscriptionInfoList;
    private Dialog ds;
    /**
     * Subscription ids of the active SIMs in the order the system lists them; the dual-SIM chooser
     * maps its first and second options to indexes 0 and 1.
     */
    private ArrayList<Integer> simCardList;
    /**
     * Used only to split message text with divideMessage; sending goes through the manager for the
     * chosen subscription.
     */
    private SmsManager sms;
    private TinyDB tinydb;
    /**
     * Chosen SMS subscription id; 400 is the starting value that prepareSIM reads as not chosen
     * yet, so SIM selection runs only on the first send from this screen.
     */
    private int sim = 400;
    /**
     * Comma-joined batch of selected entries built for addInvitee, reset to empty after each
     * request is queued.
     */
    private String array = "";
    /**
     * Never filled; onCreate stores it under "selectedinvitees" so the saved selection starts out
     * empty.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * A set, so a contact whose name and cut-down number appear in several provider rows is kept
     * once.
     */
    private Set<String> contacts = new HashSet<>();
    /**
     * Sorted copy of contacts that backs the adapter.
     */
    private ArrayList<String> finalcontacts = new ArrayList<>();
    /**
     * Parallel to finalinvitees: index i of both lines up with index i of the addInvitee response.
     */
    private ArrayList<String> finalnames = new ArrayList<>();
    private ArrayList<String> finalinvitees = new ArrayList<>();
    /**
     * Save-check flags: error1 for a missing or empty third field, error2 for a third field of
     * "0"; they are cleared again after a rejected save.
     */
    private boolean error1 = false,error2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle ext = getIntent().getExtras();
        eid = ext.getString("id");
        sm = getSystemService(SubscriptionManager.class);
        tinydb = new TinyDB(getApplicationContext());
        // Writes an empty list under "selectedinvitees", so reads of that key start from an empty
        // selection each time this screen is created.
        tinydb.putListString("selectedinvitees",selected);
        setContentView(R.layout.activity_select_multiple_contacts);
        // Keeps the keyboard closed when the screen opens, even though a search view is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        empty = (LinearLayout) findViewById(R.id.empty);
        content = (ScrollView) findViewById(R.id.content);
        contactsrecycler = (RecyclerView) findViewById(R.id.contacts);
        contactsrecycler.setHasFixedSize(true);
        api = ApiClient.getClient().create(ApiInterface.class);
        setupToolBar();
        setupSMSManager();
        // Contacts are loaded here if READ_CONTACTS is already granted; otherwise once the request
        // is granted, and until then the list stays hidden behind the empty view.
        if (!permissionsContact()) {
            ActivityCompat.requestPermissions(SelectMultipleContacts.this,
                    new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CONTACTS}, 69);
        }
        else{
            readContacts();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 69 is onCreate's READ_CONTACTS request: the contacts load once it is granted.
        if (requestCode == 69 && permissionsContact()) {
            readContacts();
        }
    }

    public void print(String msg)
    {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
    private boolean permissionsContact() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Called by the adapter with a row position. A row in the last five positions (count-1 to
     * count-5) jumps to the end, and a row in 0 to 5 jumps to the top, each hiding the keyboard,
     * but only when some view has focus. Any other row scrolls relative to the visible middle:
     * with rows 10 to 20 on screen the middle is 15, so position 17 scrolls to 21 and position 12
     * to 10. The end check runs first, so with four items every position goes to the end.
     */
    @Override
    public void scroll(int position) {
        int first_entry_visible = manager.findFirstVisibleItemPosition();
        int last_entry_visible = manager.findLastVisibleItemPosition();
        int middle = (first_entry_visible + last_entry_visible) / 2;
        View focus_view = this.getCurrentFocus();
        if (position == (adapter.getItemCount() - 1) || position == (adapter.getItemCount() - 2)
                || position == (adapter.getItemCount() - 3) || position == (adapter.getItemCount() - 4)
                || position == (adapter.getItemCount() - 5)) {
            if (focus_view != null) {
                contactsrecycler.getLayoutManager().scrollToPosition(adapter.getItemCount() - 1);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
            }
        } else if (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5) {
            if (focus_view != null) {
                contactsrecycler.getLayoutManager().scrollToPosition(0);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
            }
        } else {
            if (position > middle) {
                contactsrecycler.getLayoutManager().scrollToPosition(position + 4);
            } else {
                contactsrecycler.getLayoutManager().scrollToPosition(position - 2);
            }
        }
    }

    /**
     * Called by the adapter: empties the search text without submitting it (false), so
     * onQueryTextSubmit and adapter.search are not triggered, then drops focus from the search
     * view.
     */
    @Override
    public void clear() {
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * The home button shows a close icon, and pressing it ends the activity through
     * onSupportNavigateUp.
     */
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
    }

    /**
     * Cuts a phone number down to ten characters, or returns the string "null" when it cannot.
     * Only spaces are removed, so "+91 98765 43210" becomes "+919876543210" (13 chars, contains
     * "+91") and returns "9876543210". "919876543210" (12 chars, starts with 91) loses its first
     * two, and a plain ten-character string is returned as is. The 13-character case only checks
     * that "+91" occurs somewhere, then drops the first three characters. Any other length,
     * including one caused by dashes or brackets, gives "null".
     */
    private String filter(String number)
    {
        number = number.replace(" ","");
        if(number.length() >= 10){
            if((number.contains("+91") && number.length() == 13)){
                return number.substring(3,number.length());
            }
            else if((number.substring(0,2).equalsIgnoreCase("91") && number.length() == 12)){
                return number.substring(2,number.length());
            }
            else if(number.length() == 10){
                return number;
            }
            else{
                return "null";
            }
        }
        else{
            return "null";
        }
    }

    /**
     * Reads every phone row from the contacts provider and keeps those whose number passes filter.
     * The list is built only when at least one row survives. Otherwise the empty view stays up and
     * adapter and manager stay unset, which is why the menu handlers check for a null adapter.
     */
    private void readContacts() {
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cur.getString(cur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
            String number = filter(phoneNumber);
            if(!number.equalsIgnoreCase("null")){
                // Entries are stored as "name-number-5"; the save check later requires the third
                // field to be non-empty and non-zero.
                contacts.add(name+"-"+number+"-5");
            }
        }
        cur.close();

        if(!contacts.isEmpty()){
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // Sorting the whole strings orders them by name first, since the name leads each
            // entry; equal names fall back to the number.
            finalcontacts.addAll(contacts);
            Collections.sort(finalcontacts);
            manager = new LinearLayoutManager(this);
            contactsrecycler.setLayoutManager(manager);
            adapter = new ContactsAdapter(this, finalcontacts,SelectMultipleContacts.this);
            contactsrecycler.setAdapter(adapter);
        }
    }

    /**
     * Reports whether a package with the given name is installed; getPackageInfo throws
     * NameNotFoundException when it is not.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Confirmation dialog, built fresh on each save. With one invitee, YES turns the same dialog
     * into a platform picker by hiding YES/NO and showing SMS and WhatsApp. With more, YES goes
     * straight to the SMS path, so WhatsApp is offered only for a single invitee.
     */
    private void showDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_invite);
        final TextView notif = (TextView) dialog.findViewById(R.id.notif);
        final TextView notify = (TextView) dialog.findViewById(R.id.notify);
        notif.setText("Are you sure you want to invite "+adapter.totalInvitees()+" people?");
        final Button no = (Button) dialog.findViewById(R.id.no);
        final Button yes = (Button) dialog.findViewById(R.id.yes);
        final Button sms = (Button) dialog.findViewById(R.id.sms);
        final Button whatsapp = (Button) dialog.findViewById(R.id.whatsapp);
        if(adapter.totalInvitees()==1){
            notify.setText("(Sharing options available upon clicking YES)");
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter.totalInvitees()==1){
                    notif.setText("Please select the platform through which you want to share");
                    notify.setText("(SMS charges may apply, if selected!)");
                    no.setVisibility(View.GONE);
                    yes.setVisibility(View.GONE);
                    sms.setVisibility(View.VISIBLE);
                    whatsapp.setVisibility(View.VISIBLE);
                }
                else{
                    dialog.dismiss();
                    prepareSIM();
                }
            }
        });
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prepareSIM();
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendWhatsApp();
            }
        });
        dialog.show();
    }

    /**
     * Builds the invitee batch from the stored selection, registers it with addInvitee, then texts
     * each invitee the RSVP link for the id the server returned. Entries are joined with commas
     * and none after the last, so two entries give "A-9876543210-5,B-9123456780-2". Names and
     * numbers go to finalnames and finalinvitees in the same order.
     */
    private void sendSMS(){
        sms = SmsManager.getDefault();
        ArrayList<String> list = tinydb.getListString("selectedinvitees");
        if(list.size()!=0){
            for(int i=0;i<list.size();i++){
                // Split by TinyDB.fields into name, number and third field, then rejoined below
                // with dashes.
                String [] s = TinyDB.fields(list.get(i), 3);
                if(i==list.size()-1){
                    array = array+s[0]+"-"+s[1]+"-"+s[2];
                    finalnames.add(s[0]);
                    finalinvitees.add(s[1]);
                }
                else{
                    array = array+s[0]+"-"+s[1]+"-"+s[2]+",";
                    finalnames.add(s[0]);
                    finalinvitees.add(s[1]);
                }
            }
            // Hides the keyboard before the request goes out; getCurrentFocus returns null when
            // nothing has focus, hence the check.
            View focus_view = this.getCurrentFocus();
            if (focus_view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
            }
            // The request is asynchronous: the callback runs later on the main thread, after array
            // has already been cleared below.
            api.addInvitee(eid,array).enqueue(new Callback<List<AddInviteeRes>>() {
                @Override
                public void onResponse(@NonNull Call<List<AddInviteeRes>> call, @NonNull Response<List<AddInviteeRes>> response) {
                    if(response.isSuccessful()) {
                        // The response list must be exactly as long as the batch, because response
                        // entry i is paired with name and number i; any other length sends
                        // nothing.
                        if(response.body().size() == finalinvitees.size()){
                            for(int i=0;i<response.body().size();i++){
                                String rspvlink = "http://invites.example/rsvp/RSVP.php?id="+response.body().get(i).getId();
                                // divideMessage splits the text into SMS-sized parts, and
                                // sendMultipartTextMessage sends them as one multipart message to
                                // the number at that index.
                                ArrayList<String> parts = sms.divideMessage("Hi "+finalnames.get(i)+"! You have been invited to an event ("+tinydb.getString("currenteventname")+") by "+tinydb.getString("username")+". Please click the link below to confirm your entry. Thank You\nEventsApp Team \n\n "+ rspvlink);
                                // Uses the subscription chosen in prepareSIM or the dual-SIM
                                // chooser rather than the default SIM.
                                SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(sim);
                                smsManager.sendMultipartTextMessage(finalinvitees.get(i), null, parts, null, null);
                            }
                            Toast.makeText(SelectMultipleContacts.this,"Event Invite(s) Sent!",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            print("Invalid Response Returned!");
                            finish();
                        }
                    } else {
                        print("Invitee Add Failed!");
                        finish();
                    }
                }
                @Override
                public void onFailure(Call<List<AddInviteeRes>> call, Throwable t) {
                    print("Invitee Add Failed!");
                    finish();
                }
            });
            // The queued call already holds the joined string, so clearing here only resets the
            // batch for the next send.
            array = "";
        }
        else{
            print("Please select a contact first");
        }
    }

    /**
     * Same batching and addInvitee request as sendSMS, but each invitee is handed to WhatsApp
     * through a share intent instead of being texted.
     */
    private void sendWhatsApp(){
        ArrayList<String> list = tinydb.getListString("selectedinvitees");
        if(list.size()!=0){
            for(int i=0;i<list.size();i++){
                String [] s = TinyDB.fields(list.get(i), 3);
                if(i==list.size()-1){
                    array = array+s[0]+"-"+s[1]+"-"+s[2];
                    finalnames.add(s[0]);
                    finalinvitees.add(s[1]);
                }
                else{
                    array = array+s[0]+"-"+s[1]+"-"+s[2]+",";
                    finalnames.add(s[0]);
                    finalinvitees.add(s[1]);
                }
            }
            View focus_view = this.getCurrentFocus();
            if (focus_view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
            }
            api.addInvitee(eid,array).enqueue(new Callback<List<AddInviteeRes>>() {
                @Override
                public void onResponse(@NonNull Call<List<AddInviteeRes>> call, @NonNull Response<List<AddInviteeRes>> response) {
                    if(response.isSuccessful()) {
                        if(response.body().size() == finalinvitees.size()){
                            for(int i=0;i<response.body().size();i++){
                                // Puts back the 91 prefix that filter removed from the stored
                                // ten-digit number.
                                String string = "91"+finalinvitees.get(i);
                                // When WhatsApp is missing, its Play Store page opens instead and
                                // nothing is shared.
                                if(whatsappInstalledOrNot("com.whatsapp")){
                                    String rspvlink = "http://invites.example/rsvp/RSVP.php?id="+response.body().get(i).getId();
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,"Hi "+finalnames.get(i)+"! You have been invited to an event ("+tinydb.getString("currenteventname")+") by "+tinydb.getString("username")+". Please click the link below to confirm your entry.\n\nThank You\nEventsApp Team \n\n "+ rspvlink);
                                    sendIntent.putExtra("jid", string + "@s.whatsapp.net"); //phone number without "+" prefix
                                    sendIntent.setPackage("com.whatsapp");
                                    startActivity(sendIntent);
                                }
                                else{
                                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    Toast.makeText(SelectMultipleContacts.this, "WhatsApp not Installed",Toast.LENGTH_SHORT).show();
                                    startActivity(goToMarket);
                                }
                                finish();
                            }
                        }else{
                            print("Invalid Response Returned!");
                            finish();
                        }
                    } else {
                        print("Invitee Add Failed!");
                        finish();
                    }
                }
                @Override
                public void onFailure(Call<List<AddInviteeRes>> call, Throwable t) {
                    print("Invitee Add Failed!");
                    finish();
                }
            });
            array = "";
        }
        else{
            print("Please select a contact first");
        }
    }

    /**
     * Called once from onCreate to record the active subscription ids; a null list from the system
     * means no active SIM and only produces the warning.
     */
    private void setupSMSManager(){
        if (sm.getActiveSubscriptionInfoList() != null) {
            simCardList = new ArrayList<>();
            subscriptionInfoList = sm.getActiveSubscriptionInfoList();
            for (SubscriptionInfo si : subscriptionInfoList) {
                int sid = si.getSubscriptionId();
                simCardList.add(sid);
            }
        }
        else{
            Toast.makeText(this,"No SIM inserted. You won't be able to send SMS!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds simCardList from the current subscriptions and is true only for exactly two.
     * prepareSIM calls it only after getSubscriptionIDForSingleSIM found a non-empty list, so the
     * loop there does not meet a null list.
     */
    private boolean isDualSIM(){
        simCardList = new ArrayList<>();
        subscriptionInfoList = sm.getActiveSubscriptionInfoList();
        for (SubscriptionInfo si : subscriptionInfoList) {
            int sid = si.getSubscriptionId();
            simCardList.add(sid);
        }
        return simCardList.size() == 2;
    }

    /**
     * Returns 404 when the system reports no active subscription. Otherwise it returns the
     * first active id and stores it in sim.
     */
    private int getSubscriptionIDForSingleSIM(){
        if (sm.getActiveSubscriptionInfoList() != null && !sm.getActiveSubscriptionInfoList().isEmpty()) {
            sim = sm.getActiveSubscriptionInfoList().get(0).getSubscriptionId();
            return sim;
        }
        else{
            return 404;
        }
    }

    /**
     * Decides which SIM sends the texts before sendSMS runs. The first call finds sim at 400, and
     * getSubscriptionIDForSingleSIM then stores the first active id in sim as a side effect. On a
     * dual-SIM phone, pressing Done in the chooser without a tap therefore uses that first id.
     * Later sends reuse the stored id without asking again.
     */
    private void prepareSIM() {
        if (sim == 400) {
            if (getSubscriptionIDForSingleSIM() != 404) {
                if (isDualSIM()) {
                    showDualSIMChooser();
                } else {
                    sim = getSubscriptionIDForSingleSIM();
                    sendSMS();
                }
            } else {
                print("No SIM inserted. Please insert a SIM and try again!");
            }
        } else {
            sendSMS();
        }
    }

    /**
     * Not cancelable, so Done is the only way out, and it always leads to sendSMS. Tapping an
     * option stores that subscription id and swaps the two border drawables to mark the choice.
     */
    private void showDualSIMChooser()
    {
        ds = new Dialog(this);
        ds.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ds.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ds.setCancelable(false);
        ds.setContentView(R.layout.dual_sim_chooser);
        final LinearLayout sim1 = (LinearLayout) ds.findViewById(R.id.sim1);
        final LinearLayout sim2 = (LinearLayout) ds.findViewById(R.id.sim2);
        Button b = (Button) ds.findViewById(R.id.done);
        sim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sim = simCardList.get(0);
                sim1.setBackgroundResource(R.drawable.editborder);
                sim2.setBackgroundResource(R.drawable.editborder2);
            }
        });
        sim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sim = simCardList.get(1);
                sim1.setBackgroundResource(R.drawable.editborder2);
                sim2.setBackgroundResource(R.drawable.editborder);
            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ds.dismiss();
                sendSMS();
            }
        });
        ds.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Search runs only on submit: onQueryTextChange does nothing and returns false, so typing
     * alone does not filter the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multiple_contacts, menu);
        final SearchManager searchManager = (SearchManager) SelectMultipleContacts.this.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(SelectMultipleContacts.this.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty query, or no adapter because no contacts were loaded, just returns the
                // list to the top.
                if(!(s.length() == 0) && adapter != null){
                    adapter.search(s);
                } else {
                    SelectMultipleContacts.this.contactsrecycler.scrollToPosition(0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                SelectMultipleContacts.this.contactsrecycler.scrollToPosition(0);
                // Returning false lets the SearchView do its normal close handling after the list
                // scrolls to the top.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            if (adapter != null) adapter.saveSelected();
            ArrayList<String> list = tinydb.getListString("selectedinvitees");
            // An empty third field ("name-number-") is read as "", and the checks below refuse it.
            if(list.size()!=0){
                for(int i=0;i<list.size();i++){
                    String [] s = TinyDB.fields(list.get(i), 3);
                    // An entry that yields only two parts is rejected at once.
                    if(s.length==2){
                        error1 = true;
                        break;
                    }
                    else{
                        // An empty third field sets error1 but the loop goes on, so a later "0"
                        // can still set error2; either flag alone blocks the dialog.
                        if(s[2].equalsIgnoreCase("")){
                            error1 = true;
                        }
                        else if(s[2].equalsIgnoreCase("0")){
                            error2 = true;
                            break;
                        }
                    }
                }
                if(!error1 && !error2){
                    showDialog();
                }else{
                    print("Field cannot be empty and Invitee number should be non-zero!");
                    // Both flags are fields, so they are reset here so that the next save is
                    // judged from scratch.
                    error1 = false;
                    error2 = false;
                }
            }else{
                Toast.makeText(this,"No contacts selected!",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
