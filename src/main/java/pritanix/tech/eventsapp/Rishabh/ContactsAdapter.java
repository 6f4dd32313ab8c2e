/*
 * Lists contacts stored as "name-number-allowed" strings. The name and allowed count can be edited
 * in place, rows can be ticked as invitees, and the list can be searched. Text watchers rebuild
 * the entry string on each edit and write it into the list passed to the constructor. Ticks are
 * kept by position in two structures: itemStateArray for the checkbox state and indexes for the
 * ticked order. saveSelected stores those entries under "selectedinvitees". search reports the
 * first matching position through MyInterface.scroll, or scroll(0) followed by clear() when
 * nothing matches.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pritanix.tech.eventsapp.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    /**
     * contacts is the caller's own list object, so edits made through set() show up there.
     * selected is rebuilt by every saveSelected.
     */
    private ArrayList<String> contacts, contactList, selected;
    /**
     * Ticked positions in the order they were ticked.
     */
    private ArrayList<Integer> indexes = new ArrayList<>();
    /**
     * Tick state per position: a missing key counts as unticked.
     */
    private SparseBooleanArray itemStateArray = new SparseBooleanArray();

    private MyInterface listener;

    /**
     * Assigned in each ViewHolder constructor, so saveSelected needs at least one row to have been
     * created first.
     */
    private TinyDB tinydb;

    private Context context;
    private View view;
    /**
     * Row last touched or edited in its name or allowed field. Each text watcher sets it to its own
     * row before writing into that entry.
     */
    private int adapterpos = 0;

    /**
     * scroll receives a position in contacts. clear is called only when a search finds nothing.
     */
    public interface MyInterface {
        void scroll(int index);
        void clear();
    }

    public ContactsAdapter(Context context, ArrayList<String> contacts, MyInterface mylistener) {
        this.context = context;
        this.contacts = contacts;
        this.contactList = contacts;
        selected = new ArrayList<>();
        this.listener = mylistener;
    }

    public int totalInvitees() {
        return indexes.size();
    }

    /**
     * Saves the current edited text of each ticked entry in tick order. For example, indexes [4,
     * 1] stores contacts[4] and then contacts[1].
     */
    public void saveSelected() {
        selected.clear();
        for(int i=0; i<indexes.size(); ++i) {
            selected.add(contacts.get(indexes.get(i)));
        }
        tinydb.putListString("selectedinvitees", selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Sets the checkbox from itemStateArray before the text fields are filled.
        holder.bind(position);
        // The holder is not recycled, so its EditTexts and the watchers added below stay with this
        // one holder.
        holder.setIsRecyclable(false);

        // Three '-'-separated fields: [0] name, [1] number, [2] allowed count, which may be empty.
        String[] temp = TinyDB.fields(contacts.get(position), 3);
        holder.name.setText(temp[0]);
        holder.number.setText("Number: "+temp[1]);
        holder.allowed.setText(temp[2]);

        holder.name.setSelection(holder.name.length());

        // After every change to the name, the entry is rebuilt from the typed name, the stored
        // number passed through filter, and the allowed text.
        holder.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The position is read when the edit happens, not taken from the bound position,
                // so the write lands on this row.
                adapterpos = holder.getAdapterPosition();
                String[] temp1 = TinyDB.fields(contacts.get(adapterpos), 3);

                contacts.set(adapterpos, holder.name.getText().toString()+"-"+holder.filter(temp1[1])+"-"+holder.allowed.getText().toString());

            }
        });

        // Same rebuild as the name watcher, triggered by edits to the allowed count.
        holder.allowed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                adapterpos = holder.getAdapterPosition();
                String[] temp2 = TinyDB.fields(contacts.get(adapterpos), 3);

                contacts.set(adapterpos, holder.name.getText().toString()+"-"+holder.filter(temp2[1])+"-"+holder.allowed.getText().toString());

            }
        });

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds one contact row; its clicks feed the shared tick state in the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CheckBox select;
        private EditText name, allowed;
        private TextView number;
        private CardView card;

        public ViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.contact);
            name = (EditText) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
            select = (CheckBox) itemView.findViewById(R.id.select);
            allowed = (EditText) itemView.findViewById(R.id.allowed);

            // Name and allowed clicks also reach onClick, but only the checkbox changes anything
            // there.
            select.setOnClickListener(this);
            name.setOnClickListener(this);
            allowed.setOnClickListener(this);

            tinydb = new TinyDB(context);

            // Records the row on finger lift and returns false, so the EditText still handles the
            // touch itself.
            name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        adapterpos = getAdapterPosition();
                        return false;
                    }
                    return false;
                }
            });

            allowed.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        adapterpos = getAdapterPosition();
                        return false;
                    }
                    return false;
                }
            });

        }

        public void bind(int position) {
            if (!itemStateArray.get(position, false)) {
                select.setChecked(false);
            }
            else {
                select.setChecked(true);
            }
        }

        // Strips spaces and the country code, leaving a 10-digit number or "null"
        String filter(String number) {

            String temp;
            temp = number.replace(" ", "");

            // Example: "+91 98765 43210" loses its spaces to give 13 characters, and the first
            // three are then dropped, leaving "9876543210". A 12-character value starting with
            // "91" loses two characters.
            if(temp.contains("+91") && temp.length()==13) {
                return temp.substring(3, temp.length());
            }
            else if(temp.substring(0, 2).equalsIgnoreCase("91") && temp.length()==12) {
                return temp.substring(2, temp.length());
            }
            else if(temp.length()==10){
                return temp;
            }
            else {
                return "null";
            }
        }

        @Override
        public void onClick(View view) {

            // Position at click time, used as the key in both itemStateArray and indexes.
            int pos = getAdapterPosition();

            if(view == select) {
                if (!itemStateArray.get(pos, false)) {
                    // Reads the stored entry rather than the EditText; the watchers keep the two
                    // in step.
                    String[] temp2 = TinyDB.fields(contacts.get(pos), 3);
                    // An empty allowed count ("name-number-") cannot be ticked. A count of "0" is
                    // refused as well.
                    if(!temp2[2].isEmpty()) {
                        if(!temp2[2].equalsIgnoreCase("0")) {
                            // The position is added only while it is unticked, so it appears at
                            // most once in indexes.
                            itemStateArray.put(pos, true);
                            select.setChecked(true);
                            indexes.add(pos);
                        }
                        else {
                            Toast.makeText(context, "Invitee number should be non-zero!", Toast.LENGTH_SHORT).show();
                            select.setChecked(false);
                        }
                    }
                    else {
                        Toast.makeText(context, "Field cannot be empty!", Toast.LENGTH_SHORT).show();
                        select.setChecked(false);
                    }
                }
                else {
                    // Unticking removes every copy of this position from indexes and marks it
                    // false.
                    select.setChecked(false);
                    Iterator<Integer> it = indexes.iterator();
                    while (it.hasNext()) {
                        int a = it.next();
                        if (a == pos) {
                            it.remove();
                        }
                    }
                    itemStateArray.put(pos, false);
                }
            }
        }
    }

    /**
     * Matches a name case-insensitively, or a raw substring of the number. For example, "am"
     * matches "Sam-555-2", and "55" matches it by number.
     */
    public void search(String s) {

        ArrayList<Integer> matches = new ArrayList<>();
        int count = 0;

        for(String contact : contacts) {

            String[] temp = TinyDB.fields(contact, 3);

            if(temp[0].toLowerCase().contains(s.toLowerCase()) || temp[1].contains(s) || temp[0].toLowerCase().equalsIgnoreCase(s.toLowerCase())) {
                count++;
                // indexOf returns the first equal entry, so duplicate contacts all report the
                // first one's position.
                matches.add(contacts.indexOf(temp[0]+"-"+temp[1]+"-"+temp[2]));
            }
            else if(s.length()==1 && s == String.valueOf(temp[0].charAt(0)).toLowerCase()) {
                matches.add(contacts.indexOf(temp[0]+"-"+temp[1]+"-"+temp[2]));
            }
        }

        // Only first-branch matches are counted. With none, the list scrolls to the top and the
        // listener is told to clear.
        if(count==0) {
            Toast.makeText(context, "No contacts found!", Toast.LENGTH_SHORT).show();
            listener.scroll(0);
            listener.clear();
        }
        else {
            // Scrolls to the earliest match in list order.
            listener.scroll(matches.get(0));
        }
    }
}
