/*
 * Lets the user add a new event expense, or edit or delete an existing one, by sending Volley GET
 * requests to a remote server. onCreate reads the intent's type extra to pick one of three modes,
 * then hides or relabels views to suit it. Both edit modes load the stored record through
 * fetchExpense before the user edits. The save handler copies the views into shared String fields,
 * validates them with checkempty and calls the mode's request method, which builds its query from
 * those same fields. Each add, update and delete request ends on success with onBackPressed, which
 * opens the shopping list or the expense list depending on mode.
 */
package pritanix.tech.eventsapp.Old;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import pritanix.tech.eventsapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddExpense extends AppCompatActivity {

    EditText et_title, et_item, et_cost, et_quantity;
    Spinner spinner_category;
    CheckBox cb_purchase;
    Button save,delete;
    LinearLayout purcahseLayout;
    LinearLayout categoryBox;
    ProgressDialog progressDialog;
    /**
     * Form values copied from the views on each save click. The request methods read these fields
     * when building queries, and updateShopExpense also receives item, quantity and cost as
     * parameters.
     */
    String category, title, item, quantity, cost, purchase;
    /**
     * Mode taken from the intent's type extra: editMajor, editShop, or anything else (addExpense
     * by default) for adding.
     */
    String activtyType;
    /**
     * eventid comes from default shared preferences under the key eventid. itemId is the record id
     * from the intent, used by fetch, update and delete.
     */
    String eventid, itemId;
    /**
     * Spinner choices. A spinner position indexes straight into this array, so both onItemSelected
     * and the preselected position in depend on its order.
     */
    String[] cats = new String[]{"Catering", "Decoration", "Florist", "Band Baja", "DJ", "Invitation card designing", "Beautician", "Venues", "Others"};
    /**
     * Values of the record returned by fetchExpense. In editShop mode, DCategory becomes both
     * category and title when saving.
     */
    String DCategory, DCost, DItem, DPurchase, DQuantity, DTilte;
    /**
     * Spinner position to preselect in editMajor mode, set by fetchExpense before it calls
     * setSpinner.
     */
    int in;
    String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        Toolbar toolbar = (Toolbar) findViewById(R.id.addexpense_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // "type" selects the mode: addExpense (default), editMajor or editShop
        Bundle args = getIntent().getExtras();
        // The launching intent must carry extras, because args is used without a null check. If
        // the type extra is absent, the mode falls back to addExpense.
        activtyType = args.getString("type","addExpense");
        itemId = args.getString("itemId");

        et_title = (EditText) findViewById(R.id.expensetitle);
        et_item = (EditText) findViewById(R.id.expenseitem);
        et_quantity = (EditText) findViewById(R.id.expensequatity);
        et_cost = (EditText) findViewById(R.id.expensecost);
        spinner_category = (Spinner) findViewById(R.id.expensecategory);
        cb_purchase = (CheckBox) findViewById(R.id.expense_brought);
        save = (Button) findViewById(R.id.expense_save);
        delete = (Button) findViewById(R.id.delete);
        categoryBox = (LinearLayout) findViewById(R.id.category_box);
        purcahseLayout = (LinearLayout) findViewById(R.id.purchase_layout);

        // editMajor keeps every field visible and loads the record. The spinner is not built here;
        // fetchExpense builds it after the reply arrives.
        if (activtyType.equals("editMajor")){
            save.setText("Save Changes");

            toolbar.setTitle("Edit Expense");
            fetchExpense(itemId);
        }else if(activtyType.equals("editShop")){
            // editShop hides the title, category and purchase controls, so only item, quantity and
            // cost can be changed.
            categoryBox.setVisibility(View.GONE);
            cb_purchase.setVisibility(View.GONE);
            et_title.setVisibility(View.GONE);
            purcahseLayout.setVisibility(View.GONE);
            save.setText("Save Changes");
            fetchExpense(itemId);

            toolbar.setTitle("Edit Expense");
        }
        else {
            // Add mode builds the spinner at once and hides delete, since no stored record exists
            // yet.
            save.setText("Add");
            toolbar.setTitle("Add Expense");
            setSpinner();
            delete.setVisibility(View.GONE);
        }
        // The toolbar is attached again after its title has been set for the chosen mode.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Null when no event id has been stored. It is appended to the request queries without
        // encoding.
        eventid = prefs.getString("eventid", null);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot send a second request. Each branch
                // below re-enables it when validation fails, and the request callbacks re-enable
                // it on response or error.
                save.setEnabled(false);
                if (activtyType.equals("editMajor")){
                    title = et_title.getText().toString().trim();
                    item = et_item.getText().toString().trim();
                    quantity = et_quantity.getText().toString().trim();
                    cost = et_cost.getText().toString().trim();
                    // The bought flag is encoded as y when checked and n otherwise.
                    if (cb_purchase.isChecked()) {
                        purchase = "y";
                    } else {
                        purchase = "n";
                    }
                    if (checkempty()) {
                        updateMajorExpense();
                    } else{
                        save.setEnabled(true);
                    }
                }else if (activtyType.equals("editShop")){
                    item = et_item.getText().toString().trim();
                    quantity = et_quantity.getText().toString().trim();
                    cost = et_cost.getText().toString().trim();
                    // Title and category are hidden in this mode, so both take the category loaded
                    // by fetchExpense. Filling title this way makes checkempty's title check pass
                    // whenever a category was loaded.
                    category=DCategory;
                    title=category;
                    if (cb_purchase.isChecked()) {
                        purchase = "y";
                    } else {
                        purchase = "n";
                    }
                    if (checkempty()) {
                        updateShopExpense(item,quantity,cost);
                    } else{
                        save.setEnabled(true);
                    }
                }
                else {
                    title = et_title.getText().toString().trim();
                    item = et_item.getText().toString().trim();
                    quantity = et_quantity.getText().toString().trim();
                    cost = et_cost.getText().toString().trim();
                    if (cb_purchase.isChecked()) {
                        purchase = "y";
                    } else {
                        purchase = "n";
                    }
                    if (checkempty()) {
                        addexpense();
                    } else{
                        save.setEnabled(true);
                    }
                }

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog built from the delete_dialog layout with a transparent
                // background and no title bar; tapping outside cancels it.
                final Dialog dialog = new Dialog(AddExpense.this);

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.delete_dialog);
                TextView notif = (TextView) dialog.findViewById(R.id.notif);
                TextView notify = (TextView) dialog.findViewById(R.id.notify);
                Button yes = (Button) dialog.findViewById(R.id.yes);
                Button no = (Button) dialog.findViewById(R.id.no);

                notif.setText("Are you sure you want to delete this Expense?");
                notify.setText("CAUTION: This action cannot be undone");
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        // The dialog closes before the request starts. The screen is left only
                        // once the server answers successfully.
                        deleteexpense(itemId);

                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        dialog.cancel();

                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Checks title, item, category and cost in that order, shows a toast for the first blank one
     * and returns false. A blank quantity is not an error: it is replaced with "1", so an empty
     * quantity box is sent as 1. It must run after the save handler has filled the fields, since
     * it reads them without null checks.
     */
    public boolean checkempty() {
        if (title.isEmpty()) {

            print("Enter Expense Title to Continue");
            return false;

        }
        if (item.isEmpty()) {
            print("Enter Expense Item(s) to Continue");
            return false;
        }
        if (category.isEmpty()) {
            print("Enter Expense Category to Continue");
            return false;
        }
        if (quantity.isEmpty()) {
            quantity = "1";
        }
        if (cost.isEmpty()) {
            print("Enter Expense Cost to Continue");
            return false;

        }

        return true;
    }

    public void print(String message) {
        Toast.makeText(AddExpense.this, message, Toast.LENGTH_SHORT).show();
    }

    public void addexpense() {
        // Both callbacks dismiss this dialog, so it never outlives the request.
        progressDialog = ProgressDialog.show(AddExpense.this, "Adding your expense", "Please wait...");
        RequestQueue queue = Volley.newRequestQueue(AddExpense.this);

        // Uri.encode escapes the user text; for example, the category Band Baja is sent as
        // Band%20Baja. The purchase, eventid and type values are appended raw.
        String url = "https://expenses-server.example/eventsapp/addexpense.php?title=" + Uri.encode(title) + "&item=" + Uri.encode(item) + "&category=" + Uri.encode(category) + "&quantity=" + Uri.encode(quantity) + "&cost=" + Uri.encode(cost) + "&bought=" + purchase + "&eventid=" + eventid + "&type=major";
        // Catches spaces left in the raw parts. The encoded parts already contain none.
        url = url.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        save.setEnabled(true);
                        print("New expense added successfully");
                        // Leaves through the mode-aware onBackPressed on success. On error the
                        // form stays filled in so the user can retry.
                        onBackPressed();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error", "error" + error.toString());
                        progressDialog.dismiss();
                        save.setEnabled(true);
                    }
                });
        queue.add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. A fresh list activity is then started so it
        // reloads: the shopping items for editShop, and the expenses list for the other modes.
        super.onBackPressed();
        if (activtyType.equals("editShop")){
            Intent i = new Intent(AddExpense.this, ShoppingItems.class);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            startActivity(i);
            finish();
        }else{
            Intent i = new Intent(AddExpense.this, Expenses.class);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            startActivity(i);
            finish();

        }
        }


    public void setSpinner() {


        // The adapter wraps cats directly, so list positions match array indices.
        ArrayAdapter<String> adapter_cats = new ArrayAdapter<String>(AddExpense.this, android.R.layout.simple_spinner_item, cats);
        adapter_cats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_category.setAdapter(adapter_cats);
        // Only editMajor preselects the loaded category. Add mode and editShop keep the spinner's
        // default position.
        if (activtyType.equals("editMajor")){

            spinner_category.setSelection(in);
        }
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // In add and editMajor modes, this listener is the only place category is set
                // before checkempty reads it.
                category = cats[position];

            }
        });

    }

    /**
     * Sends category as both title and category. bought is sent as y whatever the hidden checkbox
     * holds, and type=shop plus id select the record to update.
     */
    public void updateShopExpense(String item,final String quantity,final String cost) {
        progressDialog = ProgressDialog.show(AddExpense.this, "Updating your expense", "Please wait...");
        RequestQueue queue = Volley.newRequestQueue(AddExpense.this);

        String url = "https://expenses-server.example/eventsapp/updateexpense.php?title=" + Uri.encode(category) + "&item=" + Uri.encode(item) + "&category=" + Uri.encode(category) + "&quantity=" + Uri.encode(quantity) + "&cost=" + Uri.encode(cost) + "&bought=" + "y" + "&eventid=" + eventid + "&type=shop" + "&id=" + itemId;
        url = url.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        save.setEnabled(true);

                                print("Expense updated successfully");
                                onBackPressed();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error", "error" + error.toString());
                        progressDialog.dismiss();
                        save.setEnabled(true);
                    }
                });
        queue.add(stringRequest);
    }
    public void updateMajorExpense(){
        progressDialog = ProgressDialog.show(AddExpense.this, "Updating your expense", "Please wait.");
        RequestQueue queue = Volley.newRequestQueue(AddExpense.this);
        // Uses the same update endpoint as updateShopExpense, but with type=major and every value
        // taken from the form, including the bought flag.
        String url = "https://expenses-server.example/eventsapp/updateexpense.php?title=" + Uri.encode(title) + "&item=" + Uri.encode(item) + "&category=" + Uri.encode(category) + "&quantity=" + Uri.encode(quantity) + "&cost=" + Uri.encode(cost) + "&bought=" + purchase + "&eventid=" + eventid + "&type=major"+ "&id=" + itemId;
        url = url.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        print("Expense updated successfully");
                        save.setEnabled(true);
                        onBackPressed();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error", "error" + error.toString());
                        progressDialog.dismiss();
                        save.setEnabled(true);
                    }
                });
        queue.add(stringRequest);
    }
    public void fetchExpense(String id) {
        // The dialog cannot be cancelled, so the user cannot edit before the fields are filled.
        progressDialog = ProgressDialog.show(AddExpense.this, "Loading", "Fetching details", true, false);
        RequestQueue queue = Volley.newRequestQueue(this);


        String url = "https://expenses-server.example/eventsapp/fetchexpense.php?id=" + id;

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject responseJSON = new JSONObject(response);

                            JSONArray data = responseJSON.getJSONArray("data");
                            // Only the first element of data is read. An empty array throws
                            // JSONException, which the catch below handles.
                            JSONObject expenseField = data.getJSONObject(0);
                            DCategory = expenseField.getString("category");
                            DCost = expenseField.getString("cost");
                            DItem = expenseField.getString("item");
                            DPurchase = expenseField.getString("brought");
                            DQuantity = expenseField.getString("quantity");
                            DTilte = expenseField.getString("title");
                            et_title.setText(DTilte);
                            et_cost.setText(DCost);
                            et_item.setText(DItem);
                            et_quantity.setText(DQuantity);

                            // Any stored value other than y leaves the box unchecked.
                            if (DPurchase.equals("y")) {
                                cb_purchase.setChecked(true);
                            } else {
                                cb_purchase.setChecked(false);
                            }

                            in = fragment_major_expense.getIndex(1,DCategory.trim(),cats);
                            // setSpinner runs only after in has been computed from the loaded
                            // category, so editMajor's preselection uses the fetched value and not
                            // the default.
                            setSpinner();

                            progressDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            print("Fetching Expense Failed!");
                            // A malformed reply, like a failed request below, closes the screen
                            // instead of leaving an empty edit form.
                            finish();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        print("Fetching Expense Failed!");
                        finish();
                    }
                }
        );
        queue.add(jsonObjReq);

    }
    /**
     * Sends the record id to the delete endpoint without a progress dialog. Success shows a toast
     * and leaves through onBackPressed, while failure is only logged.
     */
    public void deleteexpense(String id) {

        RequestQueue queue = Volley.newRequestQueue(AddExpense.this);

        String url = "https://expenses-server.example/eventsapp/deleteexpense.php?id=" + id;
        // Only the raw id can contain spaces here, and they become %20.
        url = url.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        delete.setEnabled(true);
                        Toast.makeText(AddExpense.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error", "error" + error.toString());
                        delete.setEnabled(true);
                    }
                });
        queue.add(stringRequest);
    }
}
