/*
 * Shows a list of events in a RecyclerView, one card per event from the events_template layout,
 * and includes the admin text on each card. The caller supplies the list through setListContent
 * and can remove a row with removeAt; each of these notifies the RecyclerView of the change.
 * onBindViewHolder copies the text fields, rewrites the stored time in 12-hour form next to the
 * date and chooses a picture from the event type.
 */
package pritanix.tech.eventsapp.Old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pritanix.tech.eventsapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class customEventsWithYouAdapter extends RecyclerView.Adapter<customEventsWithYouAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so no rows show before setListContent is called.
     */
    private ArrayList<customEventPojo> list_members = new ArrayList<>();
    /**
     * This field is reassigned by every onCreateViewHolder call and refers only to the last holder
     * made.
     */
    MyViewHolder holder;
    View view;
    private Context context;

    public customEventsWithYouAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the inflated row itself.
        view = inflater.inflate(R.layout.events_template, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Indexes the list directly, so the position must be below the list size.
        customEventPojo schList = list_members.get(position);
        holder.title.setText(schList.getTitle());
        holder.shopping.setText(schList.getShopping());
        holder.attendance.setText(schList.getAttendance());
        holder.tasks.setText(schList.getTasks());
        // Unlike the cards with a hidden admin label, this card shows the event's admin value.
        holder.admin.setText(schList.getAdmin());

        // Convert the stored 24-hour time to a 12-hour display form
        String time = schList.getTime().replaceAll(" ", "").trim();
        // Stored times "9:05" and "21:05" become "9:05 AM" and "9:05 PM". Noon, "12:00", shows as
        // "12:00 PM" because h counts 1-12.
        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");
        // H reads hours 0-23, so "0:40" parses and shows as "12:40 AM".
        SimpleDateFormat parseFormat = new SimpleDateFormat("H:mm");
        try {
            Date date = parseFormat.parse(time);
            time = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date "1/6/2018" and a time "21:05" give "1/6/2018 (9:05 PM)".
        holder.date.setText(schList.getDate() + " (" + time + ")");

        // Matching is exact and case-sensitive, and any type not listed gets the "others" picture.
        if (schList.getType().equals("Wedding")) {
            holder.imageView.setImageResource(R.drawable.wedding);

        } else if (schList.getType().equals("Birthday")) {
            holder.imageView.setImageResource(R.drawable.birthday);
        } else if (schList.getType().equals("Babyshower")) {
            holder.imageView.setImageResource(R.drawable.babyshower);
        } else if (schList.getType().equals("Sports event")) {
            holder.imageView.setImageResource(R.drawable.sports);
        } else if (schList.getType().equals("Seminar")) {
            holder.imageView.setImageResource(R.drawable.seminar);
        } else if (schList.getType().equals("Conference")) {
            holder.imageView.setImageResource(R.drawable.conference);
        } else if (schList.getType().equals("Meeting")) {
            holder.imageView.setImageResource(R.drawable.meeting);
        } else if (schList.getType().equals("Party")) {
            holder.imageView.setImageResource(R.drawable.party);
        } else if (schList.getType().equals("Shows")) {
            holder.imageView.setImageResource(R.drawable.shows);
        } else {

            holder.imageView.setImageResource(R.drawable.others);
        }


    }

    /**
     * Stores the caller's list itself, not a copy. Only positions 0 up to the new size are
     * reported as changed, so rows are not reported as inserted or removed when the size differs.
     */
    public void setListContent(ArrayList<customEventPojo> list_members) {
        this.list_members = list_members;
        notifyItemRangeChanged(0, list_members.size());
    }

    @Override
    public int getItemCount() {
        return list_members.size();
    }

    /**
     * The position must be in range, or remove throws. After the removal, every remaining row is
     * marked changed so the shifted rows rebind with their new positions.
     */
    public void removeAt(int position) {
        list_members.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, list_members.size());
    }

    /**
     * Finds each child view once per holder, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView title, date, attendance, shopping, tasks, admin;
        public MyViewHolder(View itemView) {
            super(itemView);
            // Row taps are routed to onClick, which does nothing.
            itemView.setOnClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.event_pic);
            title = (TextView) itemView.findViewById(R.id.event_title);
            date = (TextView) itemView.findViewById(R.id.event_date);
            attendance = (TextView) itemView.findViewById(R.id.event_attendance);
            shopping = (TextView) itemView.findViewById(R.id.event_shopping);
            tasks = (TextView) itemView.findViewById(R.id.event_tasks);
            admin = (TextView) itemView.findViewById(R.id.event_admin);


        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {


        }
    }


}
