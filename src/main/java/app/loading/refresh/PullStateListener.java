/*
 * Receives pull offsets for each phase, state changes with an enabled flag, and height changes.
 */
package app.loading.refresh;

public interface PullStateListener {
    void onPullOffset(int offset);

    void onRefreshOffset(int offset);

    void onReleaseOffset(int offset);

    void onLoadOffset(int offset);

    void onStateChanged(int value, boolean enabled);

    void onHeightChanged(int height);
}
