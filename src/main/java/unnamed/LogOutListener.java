/*
 * Single no-argument callback fired for a log-out.
 */
package unnamed;

public interface LogOutListener {
    void onLogOut();
}
