/*
 * Binds each pending invite row to a card showing event name, admin, date, time and type, with
 * accept and reject buttons. The rows are strings joined with SEPARATOR that PendingInvites
 * builds. Binding splits them and, on a button tap, passes "accepted" or "rejected" with the row's
 * event id to the MyCallback given to the constructor.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;

public class PendingInvitesAdapter extends RecyclerView.Adapter<PendingInvitesAdapter.ViewHolder> {
    /** Joins an invite's fields: the unit separator, which no name, date or type holds. */
    static final String SEPARATOR = "\u001F";
    private Context context;
    /**
     * The list is stored as given, not copied, and getItemCount reads its size.
     */
    private ArrayList<String> invites;
    public MyCallback callback;

    public PendingInvitesAdapter(Context context, ArrayList<String> invites, MyCallback callback) {
        this.context=context; this.invites=invites; this.callback=callback;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.pendinginvites_card,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Expects the SEPARATOR-joined format built in PendingInvites: 0 admin, 1 event id, 2 name,
        // 3 date, 4 type, 5 time. Final so the click listeners capture this row's event id.
        final String[] parts=invites.get(position).split(SEPARATOR, -1);
        holder.eventname.setText(parts[2]);
        holder.admin.setText("By " + parts[0]);
        holder.starttime.setText("Time: " + parts[5]);
        holder.startdate.setText("Date: " + parts[3]);
        holder.type.setText("Type: " + parts[4]);
        holder.callback=callback;
        // Listeners are set on every bind, so a recycled holder reports the event id of the row it
        // now shows.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.response("accepted",parts[1]);
            }
        });
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.response("rejected",parts[1]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invites.size();
    }

    /**
     * Looks up the card's views once per holder, so binding only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView eventname,admin,starttime,startdate,type;
        private Button accept,reject;
        protected MyCallback callback;
        public ViewHolder(View itemView) {
            super(itemView);
            eventname=itemView.findViewById(R.id.eventname);
            admin=itemView.findViewById(R.id.admin);
            starttime=itemView.findViewById(R.id.starttime);
            startdate=itemView.findViewById(R.id.startdate);
            type=itemView.findViewById(R.id.type);
            accept=itemView.findViewById(R.id.accept);
            reject=itemView.findViewById(R.id.reject);
        }

    }

    /**
     * Implemented by PendingInvites, which turns the word into the status it sends to the server.
     */
    public interface MyCallback {
        void response(String response,String eventid);

    }
}
