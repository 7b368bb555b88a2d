/*
 * Pops the activity's fragment back stack when the info screen's toolbar navigation icon is
 * tapped; nothing happens without an attached activity.
 */
package app.speedtest.check

import android.view.View

class ToolbarBackListener : View.OnClickListener {
    private val fragment: InfoFragment

    constructor(fragment: InfoFragment) {
        this.fragment = fragment
    }

    override fun onClick(view: View) {
        if (fragment.activity != null && fragment.activity!!.supportFragmentManager != null) {
            fragment.activity!!.supportFragmentManager.popBackStack()
        }
    }
}
