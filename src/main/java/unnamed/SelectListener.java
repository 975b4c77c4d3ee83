/*
 * Callback with three choices, top, bottom or cancel, none of which takes arguments.
 */
package unnamed;

public interface SelectListener {
    void onSelectTop();

    void onSelectBottom();

    void onSelectCancel();
}
