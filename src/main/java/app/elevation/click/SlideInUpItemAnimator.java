/*
 * Keeps a duration value next to the slide-up item animation, for callers to read back later.
 */
package app.elevation.click;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Stores a duration in a SlideInUpAnimator (rows slide up into place); no unit or range is checked.
 */
public class SlideInUpItemAnimator extends SlideInUpAnimator {
    public long duration;

    public SlideInUpItemAnimator(long duration) {
        this.duration = duration;
    }
}
