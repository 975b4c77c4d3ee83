/*
 * Loads the tab fragment's category data from a URL, and detaches to stop delivering results.
 */
package unnamed;

import android.content.Context;

public interface BigMakerModel {
    void loadBigMakers(Context context,String url);
    void detach();
}
