/*
 * Single callback that reports an image tap with a float ratio and a URL.
 */
package unnamed;

public interface EditCallback {
    void onImageClick(float ratio, String url);
}
