/*
 * Callback that receives a state code together with a page number.
 */
package unnamed;

public interface NetworkStateListener {
    void onRefreshState(int code, int page);
}
