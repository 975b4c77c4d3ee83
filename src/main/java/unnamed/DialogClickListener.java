/*
 * Single no-argument callback for a tap on a dialog button.
 */
package unnamed;

public interface DialogClickListener {
    void onClick();
}
