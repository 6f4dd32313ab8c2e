/*
 * Callback for a tap or a long press on a list item, given the item's view and position.
 */
package pritanix.tech.eventsapp.Rishabh;

import android.view.View;

public interface ClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);

}
