/*
 * Runs a 300 ms alpha animation from setText when the shown string changes on a laid-out view;
 * setAnimating lets outside code set the flag.
 */
package gr.selmetix.mobilebroadband.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import androidx.appcompat.widget.AppCompatTextView
import app.loading.TextAnimatingListener

/**
 * A TextView that fades a new text in once it is laid out. The flag set by TextAnimatingListener
 * keeps a change that comes during the fade from starting another one.
 */
open class AnimatedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var animating = false

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Compared as strings before super replaces the text, so setting the same characters
        // again, even as a styled copy, starts no fade.
        val changed = text?.toString() != this.text?.toString()
        super.setText(text, type)
        // width > 0 skips views not yet laid out, including calls made while the TextView is being
        // constructed.
        if (changed && !animating && width > 0) {
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 300
            fadeIn.setAnimationListener(TextAnimatingListener(this))
            startAnimation(fadeIn)
        }
    }

    companion object {
        @JvmStatic
        fun setAnimating(view: AnimatedTextView, animating: Boolean) {
            view.animating = animating
        }
    }
}
