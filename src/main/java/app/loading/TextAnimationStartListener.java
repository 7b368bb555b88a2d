package app.loading;

import android.view.animation.Animation;

import gr.selmetix.mobilebroadband.view.AnimatedTextView;

/**
 * Clears the AnimatedTextView's animating flag as soon as its animation starts, whereas
 * TextAnimatingListener clears it only at the end; end and repeat do nothing here.
 */
public class TextAnimationStartListener implements Animation.AnimationListener {
    public final AnimatedTextView textView;

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        AnimatedTextView.setAnimating(this.textView, false);
    }

    public TextAnimationStartListener(AnimatedTextView textView) {
        this.textView = textView;
    }
}
