// Stand-in for Play services' App Indexing API (AppIndex.API and AppIndex.AppIndexApi): nothing is indexed
// here, the actions started and ended are only recorded.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {
    public static final Object API = new Object();
    public static final AppIndexApi appIndex = new AppIndexApi();
    public static final List<AppIndexAction> started = new ArrayList<>();
    public static final List<AppIndexAction> ended = new ArrayList<>();

    /**
     * Ignores the client and returns nothing; Play services returns a PendingResult.
     */
    public void start(GoogleApiClient client, AppIndexAction action) {
        started.add(action);
    }

    public void end(GoogleApiClient client, AppIndexAction action) {
        ended.add(action);
    }
}
