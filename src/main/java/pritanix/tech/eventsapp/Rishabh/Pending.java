/*
 * Shows the invitees of the current event who have not answered yet and lets the user resend their
 * invite by SMS or through a chat app. Each resume or swipe fetches the event's invitees, keeps
 * those marked pending, caches them as dash-joined rows in TinyDB under "pending", and shows them
 * in a list, or an empty view when none remain. Tapping a row reaches getPosition through the
 * adapter callback, which opens showDialog. The chosen channel stores the invitee in the current*
 * fields that sendSMS and sendWhatsapp read. The SMS path first checks the SEND_SMS permission,
 * then prepareSIM picks a subscription, asking the user on a two-SIM device only on the first
 * send.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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

public class Pending extends Fragment implements SwipeRefreshLayout.OnRefreshListener, InviteeFragmentAdapter.MyCallback {
    public static final String TITLE = "Pending";
    private View view;
    /**
     * Rows of the form name-plusallowed-plus-male-female-kids-pending-number-id. onCreateView
     * replaces this list with the cached copy, so rows show before the network answers.
     */
    private ArrayList<String> pending = new ArrayList<>();
    private TinyDB db;
    private ApiInterface api;
    private SwipeRefreshLayout refresh;
    private LinearLayoutManager manager;
    private RecyclerView.Adapter adapter;
    private RecyclerView pending_recycler;
    /**
     * Holds this fragment for the Retrofit callback in getInviteesList, where "this" would mean
     * the anonymous callback rather than the fragment.
     */
    private InviteeFragmentAdapter.MyCallback callu;
    private LinearLayout empty;
    private ScrollView content;
    private SubscriptionManager sm;
    /**
     * Active subscription ids. The chooser maps its first option to index 0 and its second to
     * index 1.
     */
    private ArrayList<Integer> simCardList;
    private List<SubscriptionInfo> subscriptionInfoList;
    /**
     * Subscription id used for SMS. The value 400 marks that none is chosen yet, which prepareSIM
     * checks, so once set it is reused for every later send from this fragment.
     */
    private int sim = 400;
    private SmsManager sms;
    private Dialog ds;
    /**
     * Target of the invite being resent, set by the dialog's buttons. sendSMS takes no parameters
     * and may run later, from the permission result or the SIM chooser, so it reads these fields.
     */
    private String currentnumber;
    private String currentname;
    private String currentid;

    public static Pending newInstance() {
        return new Pending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending, container, false);
        sm = getActivity().getSystemService(SubscriptionManager.class);
        // Runs after view is inflated, because its no-SIM toast takes its context from view.
        setupSMSManager();
        empty=view.findViewById(R.id.empty);
        content=view.findViewById(R.id.content);
        pending_recycler = (RecyclerView) view.findViewById(R.id.pending);
        db = new TinyDB(view.getContext());
        pending = db.getListString("pending");
        api = ApiClient.getClient().create(ApiInterface.class);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        callu = this;
        // With no cached rows, no adapter is set here; getInviteesList creates one when its answer
        // arrives.
        if (!pending.isEmpty()) {
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            manager = new LinearLayoutManager(getContext());
            pending_recycler.setLayoutManager(manager);
            adapter = new InviteeFragmentAdapter(getActivity(), pending, callu);
            pending_recycler.setAdapter(adapter);
        }
        pending_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Swipe-to-refresh is allowed only while the first row is fully in view, so
                // pulling down in the middle of the list scrolls it instead of reloading.
                if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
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

    public void print(String str) {
        Toast.makeText(view.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    private void setupSMSManager() {
        // A null list means no active subscription. simCardList then stays unset and only the
        // toast warns the user.
        if (sm.getActiveSubscriptionInfoList() != null) {
            simCardList = new ArrayList<>();
            subscriptionInfoList = sm.getActiveSubscriptionInfoList();
            for (int i = 0; i < subscriptionInfoList.size(); i++) {
                SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
                int subscriptionId = subscriptionInfo.getSubscriptionId();
                simCardList.add(subscriptionId);
            }
        } else {
            Toast.makeText(view.getContext(), "No SIM inserted. You won't be able to send SMS!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds simCardList from the current subscriptions on each call, so the chooser's indices 0
     * and 1 match them. Returns true only for exactly two, so one or three or more are treated as
     * not dual.
     */
    private boolean isDualSIM() {
        simCardList = new ArrayList<>();
        subscriptionInfoList = sm.getActiveSubscriptionInfoList();
        for (int i = 0; i < subscriptionInfoList.size(); i++) {
            SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
            int subscriptionId = subscriptionInfo.getSubscriptionId();
            simCardList.add(subscriptionId);
        }
        return simCardList.size() == 2;
    }

    /**
     * Returns the first active subscription id and also stores it in sim, or returns 404 when
     * there is none. prepareSIM calls this before isDualSIM, so sim already holds the first id
     * when the chooser opens, and pressing Done without a tap sends through that one.
     */
    private int getSubscriptionIDForSingleSIM() {
        if (sm.getActiveSubscriptionInfoList() != null && !sm.getActiveSubscriptionInfoList().isEmpty()) {
            sim = sm.getActiveSubscriptionInfoList().get(0).getSubscriptionId();
            return sim;
        } else {
            return 404;
        }
    }

    private void showDualSIMChooser() {
        ds = new Dialog(view.getContext());
        ds.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ds.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Done, which always goes on to send.
        ds.setCancelable(false);
        ds.setContentView(R.layout.dual_sim_chooser);
        final LinearLayout sim1 = (LinearLayout) ds.findViewById(R.id.sim1);
        final LinearLayout sim2 = (LinearLayout) ds.findViewById(R.id.sim2);
        Button done = (Button) ds.findViewById(R.id.done);
        sim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped option gets the highlighted border and the other gets the plain one,
                // so the current choice stays visible.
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
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ds.dismiss();
                sendSMS();
            }
        });
        ds.show();
    }

    /**
     * Chooses the subscription, then sends. On a two-SIM phone the first send finds sim at 400,
     * stores the first id, shows the chooser and sends on Done. A second send finds sim already
     * set and sends at once on the same subscription.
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
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, and
     * the catch turns that into false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    /**
     * divideMessage splits the text into parts that each fit one SMS, and sendMultipartTextMessage
     * sends them together through the subscription in sim. The default manager is used only for
     * splitting. No sent or delivery intents are passed, so nothing reports the outcome, and the
     * toast appears once the send is handed over, not when it arrives.
     */
    private void sendSMS() {
        sms = SmsManager.getDefault();
        // The text takes the event name and sender name from TinyDB and ends with the invitee's
        // RSVP link built from currentid.
        ArrayList<String> parts = sms.divideMessage("Hi " + currentname + "! You have been invited to an event (" + db.getString("currenteventname") + ") by " + db.getString("username") + ". Please click the link below to confirm your entry. Thank You\nEventsApp Team \n\n http://rsvp.example/rspv/RSVP.php?id=" + currentid);
        android.telephony.SmsManager.getSmsManagerForSubscriptionId(sim).sendMultipartTextMessage(currentnumber, null, parts, null, null);
        Toast.makeText(view.getContext(), "Event Invite(s) Sent!", Toast.LENGTH_LONG).show();

    }
    private void sendWhatsapp(){
        // getInviteesList keeps only ten-character numbers. The prefix 91 is added before the
        // number is turned into the chat id.
        String toNumber = "91" + currentnumber;
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + currentname + "! You have been invited to an event (" + db.getString("currenteventname") + ") by " + db.getString("username") + ". Please click the link below to confirm your entry.\n\nThank You\nEventsApp Team \n\n http://rsvp.example/rspv/RSVP.php?id=" + currentid);
            sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net"); // here toNumber is the number to which you want to send the message
            // Limits the share intent to the chat app's package, so it goes straight there instead
            // of to other apps.
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } else {
            // When the package is missing, opens its store page instead of sending anything.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(view.getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    }
    /**
     * Fetches every invitee of the event stored under "currentevent" and rebuilds pending from
     * them. A row is kept only if its status is pending, its allowed plus count parses to a
     * nonzero number and its number has exactly ten characters. For example, a guest with plus
     * allowed 2, plus 0, male 1, female 0, kids 0 and id 57 becomes
     * "Guest-2-0-1-0-0-pending-<number>-57": nine fields split by dash.
     */
    public void getInviteesList() {
        Call<List<InviteesRes>> invitec = api.fetchInvitees(db.getString("currentevent"));
        invitec.enqueue(new Callback<List<InviteesRes>>() {
            @Override
            public void onResponse(Call<List<InviteesRes>> call, Response<List<InviteesRes>> response) {
                // The spinner stops on any answer, before the outcome is checked.
                refresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // A first entry named "null" means the event has no invitees. Nothing is
                    // cleared in that case, so the list and the cache keep their last rows.
                    if (!response.body().get(0).getName().equalsIgnoreCase("null")) {
                        // Cleared and refilled in place rather than replaced, so the list object
                        // handed to the adapter is the one that changes before
                        // notifyDataSetChanged.
                        pending.clear();
                        for (int i = 0; i < response.body().size(); i++) {
                            if (response.body().get(i).getGoing().equalsIgnoreCase("pending") && Integer.parseInt(response.body().get(i).getPlusAllowed())!=0 && response.body().get(i).getNumber().length()==10) {
                                pending.add(response.body().get(i).getName() + "-" + response.body().get(i).getPlusAllowed() + "-" + response.body().get(i).getPlus() + "-" + response.body().get(i).getMale() + "-" + response.body().get(i).getFemale() + "-" + response.body().get(i).getKids() + "-pending-" + response.body().get(i).getNumber() + "-" + response.body().get(i).getID());
                            }
                        }
                        // Cached so the next onCreateView can show these rows at once.
                        db.putListString("pending", pending);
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
                                adapter = new InviteeFragmentAdapter(getActivity(), pending, callu);
                                pending_recycler.setAdapter(adapter);
                            }
                        } else {
                            // When no rows remain, an existing adapter is notified so it drops the
                            // old rows, and the empty view replaces the list.
                            if(adapter!=null) {
                                adapter.notifyDataSetChanged();
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                            else{
                                empty.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                manager = new LinearLayoutManager(getContext());
                                pending_recycler.setLayoutManager(manager);
                                adapter = new InviteeFragmentAdapter(getActivity(), pending, callu);
                                pending_recycler.setAdapter(adapter);
                                empty.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    //Invitee List not successfully loaded
                    print("Invitee load failed");
                }
            }

            @Override
            public void onFailure(Call<List<InviteesRes>> call, Throwable t) {
                //Invitee List failed
                refresh.setRefreshing(false);
                print("Invitee load failed");
            }
        });
    }
    /**
     * A two-step dialog: it first asks whether to resend, then Yes swaps those buttons for the SMS
     * and chat choices. The parameters are final so the click listeners can read them.
     */
    private void showDialog(final String name, final String number, final String id) {
        final Dialog dialog = new Dialog(view.getContext());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_invite);
        final TextView notif=dialog.findViewById(R.id.notif);
        final TextView notify=dialog.findViewById(R.id.notify);
        notif.setText("Resend event invite to '" + name + "'?");
        notify.setText("Phone number: "+number);
        final Button no=dialog.findViewById(R.id.no);
        final Button yes=dialog.findViewById(R.id.yes);
        Button sms=dialog.findViewById(R.id.sms);
        Button whatsapp=dialog.findViewById(R.id.whatsapp);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notif.setText("Please select the platform through which you want to share");
                notify.setText("(SMS charges may apply, if selected!)");
                no.setVisibility(View.GONE);
                yes.setVisibility(View.GONE);
                sms.setVisibility(View.VISIBLE);
                whatsapp.setVisibility(View.VISIBLE);
            }
        });
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentid=id;
                currentname=name;
                currentnumber=number;
                dialog.dismiss();
                // Without SEND_SMS, asks for it with request code 99 and leaves
                // onRequestPermissionsResult to continue to prepareSIM. With the permission, it
                // goes straight on.
                if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 99);
                } else {
                    prepareSIM();
                }
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentid=id;
                currentname=name;
                currentnumber=number;
                // The chat path needs no permission and no SIM, so it sends directly.
                sendWhatsapp();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onRefresh() {
        refresh.setRefreshing(true);
        getInviteesList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so coming back from the chat app or another
        // screen shows current statuses.
        refresh.setRefreshing(true);
        getInviteesList();
    }

    /**
     * Adapter callback carrying the tapped row's index into pending.
     */
    @Override
    public void getPosition(int position) {
        // The row's nine fields: 0 name, 7 number, 8 id.
        String[] values=TinyDB.fields(pending.get(position), 9);
        showDialog(values[0],values[7],values[8]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 99 is handled, and only the first result is checked because one permission
        // was asked for. On grant, the invite goes to the target already stored in the current*
        // fields.
        if(requestCode==99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareSIM();
            } else {
                print("Cannot proceed without this permission.");
            }
        }
    }
}
