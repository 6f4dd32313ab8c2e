/*
 * Hosts a three-page pager. Its adapter builds a new fragment each time the pager asks for a
 * position, and the pager's view id is published in a static field for other code to read.
 */
package pritanix.tech.eventsapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import pritanix.tech.eventsapp.AddNewEventActivityFragments.BasicInfoFragment;
import pritanix.tech.eventsapp.AddNewEventActivityFragments.LocationFragment;
import pritanix.tech.eventsapp.AddNewEventActivityFragments.TeamMembersFragment;

/**
 * The new-event wizard: Basic info, Location and Team members pages. id is the pager's view id,
 * which BasicInfoFragment's Next uses; LocationFragment's map reports to onMapReady. Nothing starts
 * it: the dashboard's add button opens EditEvent.
 */
public class AddNewEventActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Static, so it holds the id of the most recently created pager and outlives this activity;
     * onCreate sets it before the adapter is attached.
     */
    public static int id;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_event);

        ViewPager viewPager = (ViewPager) findViewById(R.id.add_event_pager);
        id = viewPager.getId();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives BasicInfoFragment and 1 gives LocationFragment; any other
                // position gives TeamMembersFragment, which in practice means 2, since getCount is
                // 3.
                if (position == 0) {
                    return new BasicInfoFragment();
                } else if (position == 1) {
                    return new LocationFragment();
                }
                return new TeamMembersFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map that is handed over once it is ready.
        mMap = googleMap;
    }
}
