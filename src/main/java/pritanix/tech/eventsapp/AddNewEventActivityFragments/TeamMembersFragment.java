/*
 * Inflates the team-members layout and returns it unattached, because the fragment manager
 * attaches a fragment's view itself. It adds no behaviour of its own.
 */
package pritanix.tech.eventsapp.AddNewEventActivityFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pritanix.tech.eventsapp.R;

public class TeamMembersFragment extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_team_members,container,false);


        return rootView;
    }

}
