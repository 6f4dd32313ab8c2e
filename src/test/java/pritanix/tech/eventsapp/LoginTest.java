/*
 * Tests LoginActivity's number form. submit fills the number field and clicks log in. The tests
 * then check the stored user, the registered push token, the toast shown and whether the screen
 * moved on.
 */
package pritanix.tech.eventsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import pritanix.tech.eventsapp.API.services.ApiClient;
import pritanix.tech.eventsapp.API.services.ApiInterface;
import pritanix.tech.eventsapp.Old.DashboardActivity;

/** Logging in by phone number. */
public class LoginTest extends AppTestCase {

    private static LoginActivity submit(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number)).setText(number);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void logInStoresUserRegistersTokenAndOpensDashboard() throws Exception {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Before the log-in, a push to user 4 fails, which shows no token is registered yet; after
        // the log-in the same push succeeds.
        assertEquals("1", api.sendPushNotification("4", "t", "b").execute().body().getFailure());

        // The typed number holds a space, yet it is stored as ten digits without it.
        LoginActivity login = submit("98765 00004");
        Intent next = waitForStart(login);
        assertTrue(login.isFinishing());
        assertEquals("4", db().getString("userid"));
        assertEquals("Vikram Shah", db().getString("username"));
        assertEquals("9876500004", db().getString("userphonenumber"));
        assertEquals("1", api.sendPushNotification("4", "t", "b").execute().body().getSuccess());
        assertEquals(DashboardActivity.class, open(next).getClass());
    }

    @Test
    public void emptyUnknownNumberAndFailedCallStayOnLogin() throws Exception {
        LoginActivity login = submit(" ");
        // A blank number is refused at once, without a network call, so the toast is read without
        // waiting.
        assertEquals("Enter your phone number!", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so that waitForToast sees the next toast rather than the previous
        // message.
        ShadowToast.reset();
        login = submit("9000000000");
        assertEquals("This number is not registered on the app!", waitForToast());
        assertEquals("", db().getString("userid"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the backend stopped the call itself fails, and the screen stays unfinished with no
        // user stored.
        server.stop(0);
        ShadowToast.reset();
        login = submit("9876500001");
        assertEquals("Login failed!", waitForToast());
        assertEquals("", db().getString("userid"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
