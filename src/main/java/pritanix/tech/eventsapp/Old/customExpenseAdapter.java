/*
 * Adapts a JSONArray of expense objects to RecyclerView rows. Each field is read with an opt
 * getter, so a missing key shows as empty text instead of throwing. Tapping a row starts
 * AddExpense with the adapter's editType and the expense id, then finishes the hosting activity,
 * so that screen is rebuilt when the user comes back.
 */
package pritanix.tech.eventsapp.Old;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import pritanix.tech.eventsapp.R;

/**
 * One expense_card per expense of fetchexpenses.php's "data"; a tapped card opens AddExpense in
 * the given edit mode (editMajor or editShop) with the expense's id.
 */
public class customExpenseAdapter extends RecyclerView.Adapter<customExpenseAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Held by reference, so the item count follows the array's current length.
     */
    private JSONArray expenses;
    private String editType;

    public customExpenseAdapter(Activity activity, JSONArray expenses, String editType) {
        this.activity = activity;
        this.expenses = expenses;
        this.editType = editType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through the activity's inflater against parent only for layout params; the
        // RecyclerView attaches the view itself.
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.expense_card, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // optJSONObject returns null for an entry that is not an object, so every entry is
        // expected to be a JSON object.
        final JSONObject expense = expenses.optJSONObject(position);
        holder.title.setText(expense.optString("title"));
        holder.item.setText(expense.optString("item"));
        holder.quantity.setText("Quantity: " + expense.optString("quantity"));
        holder.cost.setText("Cost: " + expense.optString("cost"));
        // Only the exact lowercase "y" in the "brought" field shows Bought; "Y", "yes" or a
        // missing field all show Not bought.
        holder.bought.setText(expense.optString("brought").equals("y") ? "Bought" : "Not bought");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AddExpense.class);
                intent.putExtra("type", editType);
                // The id is read with optString, so an expense without one sends an empty string.
                intent.putExtra("itemId", expense.optString("id"));
                activity.startActivity(intent);
                // AddExpense starts a fresh list screen when it goes back.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return expenses.length();
    }

    /**
     * Static, so each holder keeps no reference to the adapter; its views are looked up once per
     * holder rather than on every bind.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, item, quantity, cost, bought;

        MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.expense_title);
            item = (TextView) itemView.findViewById(R.id.expense_item);
            quantity = (TextView) itemView.findViewById(R.id.expense_quantity);
            cost = (TextView) itemView.findViewById(R.id.expense_cost);
            bought = (TextView) itemView.findViewById(R.id.expense_bought);
        }
    }
}
