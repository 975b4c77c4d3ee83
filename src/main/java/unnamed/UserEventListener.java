/*
 * Callback that UserManager.saveUser calls on each registered listener, passing an event number.
 */
package unnamed;

/**
 * what 1: a user has logged in.
 */
public interface UserEventListener {
    void onRefreshEvent(int what);
}
