/*
 * Shows a list of team member strings as cards, splitting each entry into a name and a phone
 * number when it is bound.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;

/**
 * Binds team member entries stored as "name-number", one card per entry. The number is the part
 * after the last dash, so a name may hold dashes.
 */
public class TeamMemberFragmentAdapter extends RecyclerView.Adapter<TeamMemberFragmentAdapter.ViewHolder> {

    /**
     * The constructor keeps the very list it is given, so later changes to that list show up once
     * the adapter is notified.
     */
    private ArrayList<String> members;
    private Context context;

    public TeamMemberFragmentAdapter(Context context, ArrayList<String> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.teammember_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String member = members.get(position);
        // For "a-b-98765" the last dash is at index 3, giving name "a-b" and number "98765". Each
        // entry needs at least one dash for these substrings to work.
        int dash = member.lastIndexOf("-");
        holder.name.setText(member.substring(0, dash));
        holder.number.setText(member.substring(dash + 1));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, number;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.number = itemView.findViewById(R.id.number);
        }
    }
}
