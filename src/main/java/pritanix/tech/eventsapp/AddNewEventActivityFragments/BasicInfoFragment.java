/*
 * Shows the basic-info page of a paged form, and its Next button moves the host activity's
 * ViewPager forward one page with a smooth scroll.
 */
package pritanix.tech.eventsapp.AddNewEventActivityFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pritanix.tech.eventsapp.AddNewEventActivity;
import pritanix.tech.eventsapp.R;

public class BasicInfoFragment extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_basic_info,container,false);

        Button next = (Button) rootView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is found through the static id on AddNewEventActivity. The host's
                // layout must contain a ViewPager with that id, or findViewById returns null and
                // the next line throws.
                int viewPagerID = AddNewEventActivity.id;
                ViewPager viewPager = (ViewPager) getActivity().findViewById(viewPagerID);
                // ViewPager clamps a target past its last page, so pressing Next on the final page
                // keeps it there. For example, on page 2 of 3 the target 3 becomes 2.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
            }
        });

        return rootView;
    }

}
