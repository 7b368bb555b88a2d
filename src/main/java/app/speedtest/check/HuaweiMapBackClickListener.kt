/*
 * Back navigation for the Huawei stores map: a click pops the activity's fragment back stack,
 * which returns to the screen underneath.
 */
package app.speedtest.check

import android.view.View

class HuaweiMapBackClickListener : View.OnClickListener {
    private val owner: HuaweiMapFragment

    constructor(owner: HuaweiMapFragment) {
        this.owner = owner
    }

    override fun onClick(v: View) {
        // A click after the fragment has lost its activity is ignored.
        if (owner.activity != null && owner.activity!!.supportFragmentManager != null) {
            owner.activity!!.supportFragmentManager.popBackStack()
        }
    }
}
