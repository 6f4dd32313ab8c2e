/*
 * Shows a form that creates or edits an event and sends it to the backend through a Retrofit
 * client when the menu's save item is chosen. onCreate fills the fields and the category spinner
 * from the launching intent's extras. getTime and getDate are click handlers that open picker
 * dialogs and write zero-padded text into the tapped TextView. On save, onOptionsItemSelected
 * copies the widget text into the string fields, check_flieds validates them, and then either an
 * add call or an update call is enqueued, chosen by the id extra.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;

import pritanix.tech.eventsapp.API.models.Response;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.R;

import retrofit2.Call;
import retrofit2.Callback;

public class EditEvent extends AppCompatActivity {
    /**
     * Spinner positions follow this array's order, so onItemSelected can index it directly by
     * position.
     */
    String categories[] = {"Wedding", "Birthday", "Babyshower", "Sports event", "Seminar", "Conference", "Meeting", "Party", "Shows", "Others"};
    /**
     * Apart from type, which the spinner listener sets, these are assigned only in
     * onOptionsItemSelected, just before check_flieds reads them.
     */
    String eventName, description, type, location, startDate, endDate, budget, userid, eid;
    EditText eventNameEditText, descriptionEditText, budgetEditText;
    TextView fromDateEditText, fromTimeEditText, toDateEditText, toTimeEditText;
    ApiInterface api;
    PlaceAutocompleteFragment places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_event);
        setupToolBar();
        Bundle bundle = getIntent().getExtras();
        // Keeps the soft keyboard closed when the form opens, even though text fields are present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        api = ApiClient.getClient().create(ApiInterface.class);
        // The id extra decides between adding and updating when the form is saved.
        eid = bundle.getString("id");
        // The stored user id is sent as the owner when a new event is added.
        userid = new TinyDB(this).getString("userid");
        String name = bundle.getString("title");
        String des = bundle.getString("description");
        String loc = bundle.getString("address");
        String sd = bundle.getString("date");
        // The time extra prefills only the start time; the end date and end time start empty.
        String et = bundle.getString("time");
        String ty = bundle.getString("type");
        String budget = bundle.getString("budget");
        Spinner spin = findViewById(R.id.eventtype);
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The autocomplete fragment's inner search box serves as the location text field, both
        // here and on save.
        places = (PlaceAutocompleteFragment) getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        spin.setAdapter(aa);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps type in step with the user's choice so that save sends the chosen
                // category.
                type = categories[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        eventNameEditText = findViewById(R.id.eventname);
        descriptionEditText = findViewById(R.id.description);
        fromDateEditText = findViewById(R.id.fromdate);
        fromTimeEditText = findViewById(R.id.fromtime);
        toDateEditText = findViewById(R.id.todate);
        toTimeEditText = findViewById(R.id.totime);
        budgetEditText = findViewById(R.id.budget);
        eventNameEditText.setText(name);
        descriptionEditText.setText(des);
        fromDateEditText.setText(sd);
        fromTimeEditText.setText(et);
        // The fragment's view must already exist here, because its search input is looked up by
        // id.
        EditText locationEditText = places.getView().findViewById(R.id.place_autocomplete_search_input);
        locationEditText.setText(loc);
        budgetEditText.setText(budget);
        // If ty matches no category, getIndex returns 0, so the spinner shows "Wedding".
        spin.setSelection(getIndex(spin, ty));
    }

    public void print(String d) {
        Toast.makeText(EditEvent.this, d, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the spinner items in order and returns the first position whose text equals myString,
     * ignoring case; "SEMINAR" gives 4. It returns 0 when nothing matches or when myString is
     * null.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setupToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar keep the default action bar and skip the close button.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        // The up button shows a close icon, and tapping it reaches onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    }

    /**
     * The tapped view is cast to TextView when the dialog is confirmed, so only TextViews may use
     * this handler. Cancelling leaves the text unchanged.
     */
    public void getTime(final View view) {
        final View pickTime = LayoutInflater.from(EditEvent.this).inflate(R.layout.layout_time_pick, null);
        new AlertDialog.Builder(EditEvent.this)
                .setView(pickTime)
                .setIcon(android.R.drawable.ic_menu_agenda)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TimePicker timePicker = pickTime.findViewById(R.id.timePicker);
                        String hr = "" + timePicker.getCurrentHour();
                        String min = "" + timePicker.getCurrentMinute();
                        // Pads each part to two digits, so 9 hours and 5 minutes becomes "09 :
                        // 05".
                        if (hr.length() == 1)
                            hr = "0" + hr;
                        if (min.length() == 1)
                            min = "0" + min;
                        String time = hr + " : " + min;
                        ((TextView) view).setText(time);
                    }
                })
                .create()
                .show();
    }

    /**
     * Writes the date as year, month and day joined by " - ", with the month and day padded to two
     * digits. The tapped view must be a TextView.
     */
    public void getDate(final View view) {
        final View pickDate = LayoutInflater.from(EditEvent.this).inflate(R.layout.layout_date_pick, null);
        new AlertDialog.Builder(EditEvent.this)
                .setView(pickDate)
                .setIcon(android.R.drawable.ic_menu_agenda)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = pickDate.findViewById(R.id.pickdate);
                        String year = "" + datePicker.getYear();
                        // DatePicker months count from zero, so 1 is added; the zero index becomes
                        // "01".
                        String M = "" + (datePicker.getMonth() + 1);
                        String D = "" + datePicker.getDayOfMonth();
                        if (M.length() == 1)
                            M = "0" + M;
                        if (D.length() == 1)
                            D = "0" + D;
                        String date = year + " - " + M + " - " + D;
                        ((TextView) view).setText(date);
                    }
                })
                .create()
                .show();
    }

    /**
     * Checks the fields in a fixed order, shows a toast for the first empty one, and returns
     * false. The start and end dates are read straight from their TextViews, but the times are not
     * checked.
     */
    public boolean check_flieds() {
        if (eventName.isEmpty()) {
            print("Enter Event Name to Continue");
            return false;
        } else if (description.isEmpty()) {
            print("Enter Event Description to Continue");
            return false;
        } else if (type.isEmpty()) {
            print("Enter Event Type to Continue");
            return false;
        } else if (location.isEmpty()) {
            print("Enter Event Location to Continue");
            return false;
        } else if (fromDateEditText.getText().toString().isEmpty()) {
            print("Enter Event Start Date to Continue");
            return false;
        } else if (toDateEditText.getText().toString().isEmpty()) {
            print("Enter Event End Date to Continue");
            return false;
        } else if (budget.isEmpty()) {
            print("Enter Event Budget to Continue");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the form without saving anything.
        finish();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_add_event_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            budget = budgetEditText.getText().toString();
            eventName = eventNameEditText.getText().toString();
            description = descriptionEditText.getText().toString();
            EditText locationEditText = places.getView().findViewById(R.id.place_autocomplete_search_input);
            location = locationEditText.getText().toString();
            // Joins the date and time with one space, as in "<date> 09 : 05". An empty time leaves
            // a trailing space, and check_flieds does not catch that.
            startDate = fromDateEditText.getText().toString() + " " + fromTimeEditText.getText().toString();
            endDate = toDateEditText.getText().toString() + " " + toTimeEditText.getText().toString();
            if (check_flieds()) {
                // An id of "-" is the dashboard's add button: the form adds a new event for this admin.
                Call<Response> call = eid.equals("-")
                        ? api.addEvent(userid, eventName, description, location, startDate, endDate, budget, type)
                        : api.updateEvent(eid, eventName, description, location, startDate, endDate, budget, type);
                // The request runs asynchronously. Its result is reported only through toasts and,
                // on success, by opening the dashboard.
                call.enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (response.isSuccessful()) {
                            // An HTTP success alone is not enough; the body's status must also
                            // equal "success", ignoring case.
                            if (response.body().getStatus().equalsIgnoreCase("success")) {
                                Intent intent = new Intent(EditEvent.this, DashboardActivity.class);
                                // Clears the task so the dashboard is the only activity left, and
                                // this form cannot be reached with Back.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                print("Event Updated Successfully!");
                            } else {
                                print("Event Updation Failed!");
                            }
                        } else {
                            print("Event Updation Failed!");
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        print("Event Updation Failed!");
                    }
                });
            }
            // Returns true for the save item whether or not validation passed, so the click is
            // consumed in both cases.
            return true;
        }
        // Any item other than save is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
