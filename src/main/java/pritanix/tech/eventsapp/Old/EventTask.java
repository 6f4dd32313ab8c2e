/*
 * Shows the event's tasks in a two-tab pager, Pending first and then Completed. Each page is built
 * by its fragment's newInstance and titled by that fragment's TITLE constant.
 */
package pritanix.tech.eventsapp.Old;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import pritanix.tech.eventsapp.R;

/** The event's tasks; both tabs read the event id from the default preference "eventid". */
public class EventTask extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_task);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Tasks");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.task_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is pending tasks; position 1, the only other one since getCount is 2,
                // is completed tasks.
                return position == 0 ? FragmentTaskPending.newInstance() : FragmentTaskCompleted.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? FragmentTaskPending.TITLE : FragmentTaskCompleted.TITLE;
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.task_tab);
        // setupWithViewPager builds the tabs from getPageTitle, so it has to come after
        // setAdapter.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen rather than navigating to a declared parent activity.
        finish();
        return true;
    }
}
