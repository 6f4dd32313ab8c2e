/*
 * Runs login as a chain of three asynchronous API calls, each started only from the success branch
 * of the one before. searchUser checks the number, getName fetches the display name and
 * updateFirebaseToken sends the device's messaging token for that number. Stored values are
 * written as the chain advances, so a failure part way through can leave userid, userphonenumber
 * and possibly username in TinyDB without the dashboard ever opening. An unsuccessful HTTP status,
 * a network failure or a status other than "exist" ends the chain with a long toast.
 */
package pritanix.tech.eventsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import pritanix.tech.eventsapp.API.models.NameRes;
import pritanix.tech.eventsapp.API.models.SearchUserRes;
import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;
import pritanix.tech.eventsapp.Rishabh.TinyDB;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in by phone number: searchUser, then stores userid, userphonenumber and username in TinyDB,
 * registers the device token and opens DashboardActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText number;
    private Button login;
    private TinyDB db;
    private ApiInterface api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new TinyDB(getApplicationContext());
        api = ApiClient.getClient().create(ApiInterface.class);

        number = (EditText) findViewById(R.id.number);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips spaces only, so "98 76 543" becomes "9876543"; other separators such as
                // dashes stay in the number sent to the server.
                String num = number.getText().toString().replaceAll(" ", "");
                // An input made only of spaces becomes empty after stripping and is caught here
                // too.
                if (num.isEmpty()) {
                    print("Enter your phone number!");
                } else {
                    searchUser(num);
                }
            }
        });
    }

    private void print(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * num is final so the callback can store it and pass it on to getName.
     */
    private void searchUser(final String num) {
        api.searchUser(num).enqueue(new Callback<SearchUserRes>() {
            @Override
            public void onResponse(Call<SearchUserRes> call, Response<SearchUserRes> response) {
                if (response.isSuccessful()) {
                    // The status is compared ignoring case, so "Exist" and "EXIST" also count as a
                    // registered number.
                    if (response.body().getStatus().equalsIgnoreCase("exist")) {
                        String id = response.body().getId();
                        db.putString("userid", id);
                        db.putString("userphonenumber", num);
                        // The id and number are stored before the name lookup, so they stay saved
                        // even if a later step fails.
                        getName(id, num);
                    } else {
                        print("This number is not registered on the app!");
                    }
                } else {
                    print("Login failed!");
                }
            }

            @Override
            public void onFailure(Call<SearchUserRes> call, Throwable t) {
                print("Login failed!");
            }
        });
    }

    private void getName(String id, final String num) {
        api.getName(id).enqueue(new Callback<NameRes>() {
            @Override
            public void onResponse(Call<NameRes> call, Response<NameRes> response) {
                if (response.isSuccessful()) {
                    // The username is written before the token update, so it stays stored even if
                    // that update fails.
                    db.putString("username", response.body().getName());
                    updateToken(num);
                } else {
                    print("Login failed!");
                }
            }

            @Override
            public void onFailure(Call<NameRes> call, Throwable t) {
                print("Login failed!");
            }
        });
    }

    private void updateToken(String num) {
        // Sends the current FirebaseInstanceId token along with the phone number. The app's own
        // Response model is written out in full because retrofit2.Response is imported under the
        // same simple name.
        api.updateFirebaseToken(FirebaseInstanceId.getInstance().getToken(), num).enqueue(new Callback<pritanix.tech.eventsapp.API.models.Response>() {
            @Override
            public void onResponse(Call<pritanix.tech.eventsapp.API.models.Response> call, Response<pritanix.tech.eventsapp.API.models.Response> response) {
                if (response.isSuccessful()) {
                    startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                    // finish takes the login screen off the back stack, so Back from the dashboard
                    // does not return here.
                    finish();
                } else {
                    print("Login failed!");
                }
            }

            @Override
            public void onFailure(Call<pritanix.tech.eventsapp.API.models.Response> call, Throwable t) {
                print("Login failed!");
            }
        });
    }
}
