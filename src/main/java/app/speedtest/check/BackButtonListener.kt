/*
 * Click listener that pops the host activity's fragment back stack, and does nothing when the
 * fragment has no activity.
 */
package app.speedtest.check

import android.view.View
import gr.selmetix.mobilebroadband.fragment.SpeedMapHMSFragment

class BackButtonListener(private val fragment: SpeedMapHMSFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.run {
            supportFragmentManager?.popBackStack()
        }
    }
}
