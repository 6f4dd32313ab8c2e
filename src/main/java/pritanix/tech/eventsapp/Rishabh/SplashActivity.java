/*
 * Forwards straight to the login screen: onCreate starts LoginActivity and calls finish(), so this
 * activity leaves the back stack and Back from the login screen does not return here.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.LoginActivity;

public class SplashActivity extends AppCompatActivity
{
    private FirebaseAuth mFirebaseAuth;
    private ApiInterface api;
    private TinyDB tinydb;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    public static FirebaseUser user;
    String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }
}
