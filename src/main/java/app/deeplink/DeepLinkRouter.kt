package app.deeplink

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import gr.selmetix.mobilebroadband.activity.MainActivity

/**
 * Moves between the app's screens in the activity that owns fragmentManager. Only the moves that
 * the data layer makes are here; the screens add theirs.
 */
class DeepLinkRouter(private val context: Context?, private val fragmentManager: FragmentManager) {

    /**
     * Back to the start of the app (the walkthrough); with clearStack every screen opened so far
     * is dropped.
     */
    fun openWalkthroughs(clearStack: Boolean) {
        if (clearStack && !fragmentManager.isStateSaved) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    companion object {
        /**
         * Starts MainActivity afresh in a new task, telling it why (extra REASON, e.g. 401 or -401
         * after a forced logout).
         */
        @JvmStatic
        fun restart(context: Context?, reason: Int) {
            context ?: return
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("REASON", reason)
            })
        }
    }
}
