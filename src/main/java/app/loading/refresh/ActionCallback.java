/*
 * Callback for an action's start, progress with any values, finish or cancel.
 */
package app.loading.refresh;

public interface ActionCallback {
    void onStart();

    void onFinish();

    void onProgress(Object... objects);

    void onCancel();

}
