/*
 * Single no-argument callback for a tap on a menu.
 */
package unnamed;

public interface MenuClickListener {
    void onMenuClick();
}
