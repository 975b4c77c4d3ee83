/*
 * Holds one process-wide list of activities in push order. The list keeps strong references, so
 * each pushed activity stays held until remove is called for it.
 */
package unnamed;

import android.app.Activity;

import java.util.LinkedList;

/**
 * The activities that exist, the latest last.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final LinkedList<Activity> activities = new LinkedList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        // Removes only the first match, so an activity pushed twice is still listed once
        // afterwards.
        activities.remove(activity);
    }
}
