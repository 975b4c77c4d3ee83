/*
 * Single no-argument callback for a tap on an image.
 */
package unnamed;

public interface OnImageClickListener {
    void onImageClick();
}
