/*
 * Shows a list of events in a RecyclerView, one card per event built from the events_template
 * layout. The caller hands over the list with setListContent and may later drop rows with
 * removeAt; both notify the RecyclerView so it redraws the affected rows. When a row is bound,
 * onBindViewHolder fills it with the event's text fields, shows the date with the time in 12-hour
 * form, hides the admin label and picks a picture from the event type.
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
import android.widget.Toast;

import pritanix.tech.eventsapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Also serves as a long-click listener that only shows a short toast, but nothing in this class
 * registers it on a view.
 */
public class customEventAdapter extends RecyclerView.Adapter<customEventAdapter.MyViewHolder>
        implements View.OnLongClickListener {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is 0 until setListContent supplies a list.
     */
    private ArrayList<customEventPojo> list_members = new ArrayList<>();
    /**
     * Each call to onCreateViewHolder overwrites this field, so it only refers to the most
     * recently created holder.
     */
    MyViewHolder holder;
    View view;
    private Context context;

    public customEventAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        view = inflater.inflate(R.layout.events_template, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public boolean onLongClick(View view) {
        Toast.makeText(context, "Long", Toast.LENGTH_SHORT).show();


        return true;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // The position is used directly as an index, so the list must hold at least position + 1
        // items.
        customEventPojo schList = list_members.get(position);
        holder.title.setText(schList.getTitle());
        holder.shopping.setText(schList.getShopping());
        holder.attendance.setText(schList.getAttendance());
        holder.tasks.setText(schList.getTasks());

        // Convert the stored 24-hour time to a 12-hour display form
        String time = schList.getTime().replaceAll(" ", "").trim();
        // Spaces are removed before parsing, so "14 : 30" parses like "14:30". h counts hours
        // 1-12, so "14:30" shows as "2:30 PM" and "12:05" as "12:05 PM"; the AM/PM text follows the
        // default locale.
        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");
        // H accepts 0-23, so a stored "0:15" parses and then shows as "12:15 AM".
        SimpleDateFormat parseFormat = new SimpleDateFormat("H:mm");
        try {
            Date date = parseFormat.parse(time);
            time = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example, a date of "5/3/2018" with a time of "14:30" shows as "5/3/2018 (2:30 PM)".
        holder.date.setText(schList.getDate() + " (" + time + ")");

        // INVISIBLE hides the admin label but keeps its space in the layout, so the card's layout
        // stays the same.
        holder.admin.setVisibility(View.INVISIBLE);

        // The type must match exactly, case included, so "wedding" or any unlisted type falls
        // through to the "others" picture.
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
     * Keeps the caller's list object rather than a copy, then asks for every row to be rebound.
     */
    public void setListContent(ArrayList<customEventPojo> list_members) {
        this.list_members = list_members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list_members.size();
    }

    /**
     * The position must be a valid index, or the remove call throws. Rows after it shift down one,
     * so the range change over the whole remaining list rebinds them with their new positions.
     */
    public void removeAt(int position) {
        list_members.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, list_members.size());
    }


    /**
     * Looks up each view in the row once, when the holder is created, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, date, attendance, shopping, tasks, admin;
        ImageView imageView;


        public MyViewHolder(View itemView) {
            super(itemView);
            // Taps on the row go to onClick below, which takes no action.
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
