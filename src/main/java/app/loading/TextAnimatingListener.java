/*
 * Keeps an AnimatedTextView's animating flag in step with one Animation. The flag is set true when
 * the animation starts and false when it ends, and repeats leave it unchanged.
 */
package app.loading;

import android.view.animation.Animation;

import gr.selmetix.mobilebroadband.view.AnimatedTextView;

public class TextAnimatingListener implements Animation.AnimationListener {
    public final AnimatedTextView textView;

    @Override
    public void onAnimationEnd(Animation animation) {
        AnimatedTextView.setAnimating(this.textView, false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        AnimatedTextView.setAnimating(this.textView, true);
    }

    public TextAnimatingListener(AnimatedTextView textView) {
        this.textView = textView;
    }
}
