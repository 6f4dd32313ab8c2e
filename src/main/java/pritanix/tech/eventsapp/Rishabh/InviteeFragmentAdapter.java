/*
 * Binds a list of dash-joined invitee strings, as built by EventsPage, to attending_card rows.
 * Each entry is split into fields by TinyDB.fields and shown as name, allowed guests and head
 * counts. The status field decides which panels are visible. Tapping a row's resend icon passes
 * that row's current position to the MyCallback given at construction.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;

public class InviteeFragmentAdapter extends RecyclerView.Adapter<InviteeFragmentAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passes in; getItemCount and binding read it
     * directly.
     */
    private ArrayList<String> invitees;
    private Context context;
    public MyCallback callback;

    public InviteeFragmentAdapter(Context context, ArrayList<String> invitees, MyCallback callback) {
        this.context = context;
        this.invitees = invitees;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attending_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Entries have seven dash-separated parts, or nine for pending ones, which add the number
        // and the id. For example, "Guest-2-1-1-0-0-attending" gives name "Guest", allowed "2",
        // plus "1", male "1", female "0", kids "0" and status "attending".
        String entry = invitees.get(position);
        // Entries ending in "-attending" or "-not going" ask for 7 fields and all others ask for
        // 9. For example, the pending entry "Guest-2-1-1-0-0-pending-12345-7" ends in neither, so
        // it asks for 9.
        String[] attend = TinyDB.fields(entry, entry.endsWith("-attending") || entry.endsWith("-not going") ? 7 : 9);

        holder.name.setText(attend[0]);
        holder.allowed.setText("Allowed Guests: "+attend[1]);
        holder.plus.setText(attend[2]);
        holder.male.setText(attend[3]);
        holder.female.setText(attend[4]);
        holder.kids.setText(attend[5]);
        // Attending and not going both show the count box, while pending hides it and side1 and
        // shows side2. Any other status text changes no visibility.
        if (attend[6].equals("attending")) {
            holder.countBox.setVisibility(View.VISIBLE);
        } else if (attend[6].equals("not going")) {
            holder.countBox.setVisibility(View.VISIBLE);
        } else if(attend[6].equals("pending")){
            holder.countBox.setVisibility(View.GONE);
            holder.side1.setVisibility(View.GONE);
            holder.side2.setVisibility(View.VISIBLE);
        }

        holder.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at the moment of the tap rather than
                // at binding. It can be RecyclerView.NO_POSITION while the row's data is being
                // updated.
                callback.getPosition(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return invitees.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name,allowed,plus,male,female,kids;
        private LinearLayout countBox,side1,side2;
        private ImageView resend;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.allowed = itemView.findViewById(R.id.allowed);
            this.plus = itemView.findViewById(R.id.plus);
            this.male = itemView.findViewById(R.id.malecount);
            this.female = itemView.findViewById(R.id.femalecount);
            this.kids = itemView.findViewById(R.id.babycount);
            this.countBox = itemView.findViewById(R.id.countBox);
            this.side1 = itemView.findViewById(R.id.side1);
            this.side2 = itemView.findViewById(R.id.side2);
            this.resend = itemView.findViewById(R.id.resend);
        }
    }

    /**
     * Receives the position of the row whose resend icon was tapped.
     */
    public interface MyCallback {
        void getPosition(int position);
    }
}
