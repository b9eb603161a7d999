// Stand-in for the android-wheel library (kankan.wheel.widget): what a WheelView shows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The library's interface also declares getEmptyItem and the data set observer methods.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The row view for an item; cachedView may be reused. */
    View getItem(int index, View cachedView, ViewGroup parent);
}
