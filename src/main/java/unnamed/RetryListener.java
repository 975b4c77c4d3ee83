/*
 * Callback with one method, onRetry, which takes no arguments and returns nothing.
 */
package unnamed;

public interface RetryListener {
    void onRetry();
}
