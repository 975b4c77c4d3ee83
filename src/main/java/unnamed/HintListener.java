/*
 * Callback asked to show a hint next to the given anchor view.
 */
package unnamed;

import android.view.View;

public interface HintListener {
    void onPopHint(View anchor);
}
