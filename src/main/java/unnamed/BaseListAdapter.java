/*
 * Ties ArrayAdapter's isEnabled to an overridable isSelectable, which returns true unless a
 * subclass overrides it.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows a subclass can make unselectable; the list ignores taps on those rows.
 */
public class BaseListAdapter<T> extends ArrayAdapter<T> {

    public BaseListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public boolean isSelectable(int position) {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // ListView neither clicks nor selects rows for which this returns false.
        return isSelectable(position);
    }
}
