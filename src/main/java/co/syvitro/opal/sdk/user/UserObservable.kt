/*
 * Keeps a set of callbacks and posts to each one a main-thread call for every non-null id.
 */
package co.syvitro.opal.sdk.user

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells the subscribed [DefaultUserCallback]s, on the main thread, that the default user id changed.
 */
class UserObservable {
    /**
     * The copy-on-write set ignores duplicates and lets callbacks be added while notifyChanged
     * iterates over it.
     */
    private val callbacks = CopyOnWriteArraySet<DefaultUserCallback>()

    fun addCallback(callback: DefaultUserCallback) {
        callbacks.add(callback)
    }

    fun notifyChanged(userId: String?) {
        // A null id is dropped without notifying anyone.
        if (userId == null) return
        for (callback in callbacks) {
            Handler(Looper.getMainLooper()).post { callback.onDefaultUserUpdate(userId) }
        }
    }
}
