/*
 * Feeds a three-page pager with the team member lists: position 0 is Accepted, 1 is Rejected, and
 * any other position falls to TeamPending, which is 2 since getCount returns 3. getItem and
 * getPageTitle use the same switch, so each page stays paired with its tab title. Adding a page
 * means changing both of them and getCount.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages Accepted, Rejected and TeamPending, each titled by its TITLE.
 */
public class TeamMemberViewPagerAdapter extends FragmentPagerAdapter {

    public TeamMemberViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return Accepted.newInstance();
            case 1:
                return Rejected.newInstance();
            default:
                return TeamPending.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Accepted.TITLE;
            case 1:
                return Rejected.TITLE;
            default:
                return TeamPending.TITLE;
        }
    }
}
