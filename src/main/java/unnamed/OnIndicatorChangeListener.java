/*
 * Callback that receives the index an indicator has moved to.
 */
package unnamed;

public interface OnIndicatorChangeListener {
    void onIndicatorChange(int index);
}
