/*
 * Reads owner.binding only when it runs, so it uses whatever code field the fragment holds at that
 * moment. Focus comes first because showSoftInput acts on the focused view.
 */
package app.speedtest.check

import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Puts the focus on the login's code field and shows the keyboard for it. */
class KeyboardShowRunnable(private val owner: LoginFragment) : Runnable {

    override fun run() {
        val field = owner.binding.codeInput
        field.requestFocus()
        (field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }
}
