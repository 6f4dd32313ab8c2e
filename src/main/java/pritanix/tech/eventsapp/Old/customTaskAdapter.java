/*
 * A RecyclerView adapter over an ArrayList that starts empty and is replaced as a whole through
 * setListContent.
 */
package pritanix.tech.eventsapp.Old;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;

/**
 * Binds each customTaskPOJO in the list into one task_card row: title, description (held as the
 * date), the person it is assigned to (held as the admin) and the completed flag.
 */
public class customTaskAdapter extends RecyclerView.Adapter<customTaskAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 before any content is set.
     */
    private ArrayList<customTaskPOJO> list_members = new ArrayList<>();
    private Context context;

    public customTaskAdapter(Context ctx) {
        this.context = ctx;
        // The inflater is taken once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each field is shown as its raw string; the completed value is not translated into words.
        customTaskPOJO schList = list_members.get(position);
        holder.title.setText(schList.getTaskTitle());
        holder.date.setText(schList.getTaskDate());
        holder.admin.setText(schList.getTaskAdmin());
        holder.completed.setText(schList.getTaskcompleted());
    }

    /**
     * Keeps the given list by reference, not as a copy.
     */
    public void setListContent(ArrayList<customTaskPOJO> list_members) {
        this.list_members = list_members;
        // Signals a change for positions 0 through size minus 1 of the new list; an empty list
        // signals nothing.
        notifyItemRangeChanged(0, list_members.size());
    }

    @Override
    public int getItemCount() {
        return list_members.size();
    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to its adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, admin, completed;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.task_title);
            date = (TextView) itemView.findViewById(R.id.task_date);
            admin = (TextView) itemView.findViewById(R.id.task_admin);
            completed = (TextView) itemView.findViewById(R.id.task_completed);
        }
    }
}
