// Stand-in for the wheel widget library's adapter type: what a WheelView asks of its items.
// Written from this app's callers; only the members they use.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * @param convertView an earlier item view to reuse, or null
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
