/*
 * Receives the new default user id, which UserObservable delivers on the main thread.
 */
package co.syvitro.opal.sdk.user

interface DefaultUserCallback {
    fun onDefaultUserUpdate(userId: String)
}
