/*
 * Builds the home screen: a navigation drawer toggled from the toolbar, and a two-tab pager whose
 * tab titles come from the fragments' TITLE constants. The pager adapter records the Events With
 * You fragment in eventsWithYou as it is instantiated, and the floating add button forwards to
 * that fragment's addEvent. Drawer items reload the dashboard, open PendingInvites, or sign out of
 * FirebaseAuth and leave to the launcher.
 */
package pritanix.tech.eventsapp.Old;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;

import pritanix.tech.eventsapp.EventsActivityFragments.MyEventsFragment;
import pritanix.tech.eventsapp.R;
import pritanix.tech.eventsapp.Rishabh.PendingInvites;

/**
 * The home screen: tabs My Events and Events With You, the drawer, and an add button that starts
 * a new event through the Events With You fragment.
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set only when the pager instantiates position 1, and null until then.
     */
    private Fragment_events_with_you eventsWithYou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.dashboard_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is MyEventsFragment; every other position, here only 1, gets a new
                // Fragment_events_with_you.
                if (position == 0) {
                    return new MyEventsFragment();
                }
                return Fragment_events_with_you.newInstance();
            }

            // Keeps the Events With You page the pager actually shows, also when it was restored.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem reuses a fragment the FragmentManager already holds for
                // this position, and calls getItem only when none exists.
                Object fragment = super.instantiateItem(container, position);
                if (position == 1) {
                    eventsWithYou = (Fragment_events_with_you) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? MyEventsFragment.TITLE : Fragment_events_with_you.TITLE;
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.dashboard_tab);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton add = (FloatingActionButton) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on eventsWithYou having been captured by instantiateItem before the
                // button is tapped.
                eventsWithYou.addEvent();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            // Starts a fresh dashboard and finishes this one, which rebuilds both tabs.
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_invite) {
            Intent intent = new Intent(this, PendingInvites.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Signs out of FirebaseAuth, closes this screen and sends the user to the launcher;
            // the values LoginActivity stored in TinyDB are not cleared here.
            FirebaseAuth.getInstance().signOut();
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, handled or not, and the item is always reported as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
