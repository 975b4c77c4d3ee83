/*
 * Lets another object handle a back press that is passed on to it.
 */
package unnamed;

public interface BackPressListener {
    void onBackPressed();
}
