/*
 * A pure callback contract with no default bodies, so an implementer must supply all four methods,
 * even the ones it ignores.
 */
package app.speedtest.view.refresh

/**
 * Told by PowerRefreshLayout about a pull to refresh: the pull starts, the refresh runs (with the
 * values given to autoRefresh), the pull is let go short of the refresh height, the refresh ends.
 */
interface OnRefreshListener {
    fun onRefreshStart()

    fun onRefresh(vararg data: Any?)

    fun onCancel()

    fun onRefreshFinish()
}
