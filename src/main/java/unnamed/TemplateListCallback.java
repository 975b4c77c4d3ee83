/*
 * Receives the raw outcome of one template request: the body on success, an error signal, and a
 * finish call after either.
 */
package unnamed;

public interface TemplateListCallback {
    void onSuccess(String s);

    void onError();

    void onFinish();

}
