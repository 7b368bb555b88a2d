/*
 * States that PowerRefreshLayout moves between: DEFAULT plus matching refresh and load families.
 */
package app.loading.refresh;

public enum RefreshState {
    DEFAULT,
    REFRESH_BEFORE,
    REFRESH_AFTER,
    REFRESH_READY,
    REFRESH_DOING,
    REFRESH_COMPLETE,
    REFRESH_CANCEL,
    LOAD_BEFORE,
    LOAD_AFTER,
    LOAD_READY,
    LOAD_DOING,
    LOAD_COMPLETE,
    LOAD_CANCEL
}
