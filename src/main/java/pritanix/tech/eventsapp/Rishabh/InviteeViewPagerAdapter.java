/*
 * Feeds a three-page pager with the invitee lists: position 0 is Attending, 1 is NotAttending, and
 * any other position falls to Pending, which is 2 since getCount returns 3. getItem and
 * getPageTitle use the same switch, so each page stays paired with its tab title. Adding a page
 * means changing both of them and getCount.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages Attending, NotAttending and Pending, each titled by its TITLE.
 */
public class InviteeViewPagerAdapter extends FragmentPagerAdapter {

    public InviteeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return Attending.newInstance();
            case 1:
                return NotAttending.newInstance();
            default:
                return Pending.newInstance();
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
                return Attending.TITLE;
            case 1:
                return NotAttending.TITLE;
            default:
                return Pending.TITLE;
        }
    }
}
