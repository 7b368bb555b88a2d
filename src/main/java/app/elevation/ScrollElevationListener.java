package app.elevation;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

// Raises the view's elevation once the list is scrolled and lowers it again at the top.
public class ScrollElevationListener extends RecyclerView.OnScrollListener {
    /**
     * True from the start of the raise until the list is back at the top; stops a second raise
     * animation from starting.
     */
    public boolean animating;
    public ViewGroup view;
    /** The raise or lowering animation last started; the next one cancels it. */
    private ValueAnimator animation;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This is the total vertical scroll offset, so only the exact top (0) lowers the view.
        int scrollY = recyclerView.computeVerticalScrollOffset();
        if (scrollY > 0) {
            ViewGroup target = this.view;

            // Raises unless already raised or raising; a lowering still under way is cancelled.
            if (!this.animating) {
                this.animating = true;
                if (this.animation != null) this.animation.cancel();
                // One run from the current elevation (0 once lowered) to 25 over 300 ms.
                animation = ValueAnimator.ofFloat(target.getElevation(), 25.0F);
                animation.setDuration(300L);
                animation.addUpdateListener(new ElevationUpdateListener(this));
                animation.setRepeatCount(0);
                animation.start();
            }
        } else if (scrollY == 0 && this.animating) {
            // Clearing the flag lets the next scroll away from the top raise the view again.
            this.animating = false;
            float[] values = new float[2];
            ViewGroup target = this.view;

            // Starts from the current elevation, so lowering begins wherever the view is now.
            values[0] = target.getElevation();
            values[1] = 0.0F;
            if (this.animation != null) this.animation.cancel();
            animation = ValueAnimator.ofFloat(values);
            animation.setDuration(300L);
            animation.addUpdateListener(new ElevationResetListener(this));
            animation.setRepeatCount(0);
            animation.start();
        }

    }

    public ScrollElevationListener(ViewGroup view) {
        super();
        this.view = view;
    }
}
