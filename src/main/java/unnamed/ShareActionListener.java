package unnamed;

/**
 * what 1: a user has logged in.
 */
public interface ShareActionListener {
    void onRefreshEvent(int what);
}
