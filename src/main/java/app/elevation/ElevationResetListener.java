/*
 * Applies each animated float to the owner's view as its elevation; ScrollElevationListener
 * attaches it to its lowering run, which goes from the current elevation to 0.
 */
package app.elevation;

import android.animation.ValueAnimator;
import android.view.View;

public final class ElevationResetListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScrollElevationListener owner;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        View target = this.owner.view;
        // The value is a Float because the animator is built with ofFloat.
        float elevation = (Float) animation.getAnimatedValue();
        target.setElevation(elevation);
    }

    public ElevationResetListener(ScrollElevationListener owner) {
        this.owner = owner;
    }
}
