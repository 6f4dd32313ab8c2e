/*
 * Checks that the manifest declares a single launcher activity and that starting it leads straight
 * to LoginActivity.
 */
package pritanix.tech.eventsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app is launched from its manifest's launcher and reaches the log-in screen. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensLoginAndFinishes() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one activity may answer the launcher Intent, and its class name is then set so
        // that open can load it.
        assertEquals(1, launchers.size());
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

        Activity splash = open(launch);
        // The launch screen must start its successor and finish during setup, with no waiting,
        // because getNextStartedActivity is read right away.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        Activity reached = open(next);
        System.out.println("Launched " + splash.getClass().getSimpleName() + ", reached "
                + reached.getClass().getSimpleName());
        assertEquals(LoginActivity.class, reached.getClass());
    }
}
