/*
 * Places the sheet at the top of its current state and moves it with a ViewDragHelper.
 * onLayoutChild records the sheet, the parent height and the two offsets, then positions the
 * sheet. The touch methods feed the helper, and dragCallback clamps each drag and picks a resting
 * state on release. settle then either animates, with SettleRunnable advancing the helper each
 * frame, or jumps at once. changeState and dispatchMoved report to mCallbacks, and setState before
 * the first layout only records the state for onLayoutChild to apply.
 */
package gr.selmetix.mobilebroadband.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.Vector;

/**
 * A bottom sheet with a third resting place between expanded and collapsed: the anchor point
 * (its top mAnchorPoint px from the parent's top). The sheet can be dragged and settles at the
 * nearest of the three; each callback is told of the new state, the slide (0 collapsed .. 1
 * expanded) and the offset (the sheet's top less the parent's height, 0 when collapsed).
 */
public class CustomBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Dragging and settling are passing states set only by the behavior; topFor maps every value
     * except 3 and 4 to the collapsed top.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_ANCHOR_POINT = 3;
    public static final int STATE_EXPANDED = 4;
    public static final int STATE_COLLAPSED = 5;

    public interface BottomSheetCallback {
        void onSheetStateChanged(@NonNull View bottomSheet, int newState);

        void onSheetSlide(@NonNull View bottomSheet, float slideOffset);

        void onSheetOffset(int offset);
    }

    /**
     * Read on every move and state change; while it is null, nothing is reported.
     */
    public Vector<BottomSheetCallback> mCallbacks;
    public int mAnchorPoint;
    public int mPeekHeight;
    /**
     * Expanded top: the parent height less the sheet height, or 0 for a sheet as tall as the
     * parent or taller; e.g. 1920 − 1200 = 720.
     */
    private int mMinOffset;
    /**
     * Collapsed top, leaving mPeekHeight px of the sheet visible; e.g. 1920 − 200 = 1720.
     */
    public int mMaxOffset;
    public int mParentHeight;
    public int mState = STATE_COLLAPSED;

    private View mSheet;
    private ViewDragHelper mDragHelper;

    public CustomBottomSheetBehavior() {
    }

    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        if (mSheet == null) {
            // Not laid out yet: onLayoutChild places the sheet.
            mState = state;
            return;
        }
        settle(mSheet, state);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        mSheet = child;
        mParentHeight = parent.getHeight();
        // Both offsets are recomputed on every layout, so a new parent size, sheet size or peek
        // height takes effect at the next one.
        mMinOffset = Math.max(0, mParentHeight - child.getHeight());
        mMaxOffset = mParentHeight - mPeekHeight;
        // Created on the first layout only; until then both touch methods ignore events.
        if (mDragHelper == null) {
            mDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // Moves the sheet by the difference between where the parent placed it and the top of
        // mState.
        ViewCompat.offsetTopAndBottom(child, topFor(mState) - child.getTop());
        dispatchMoved(child);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return mDragHelper != null && child.isShown()
                && parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())
                && mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (mDragHelper == null) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    private int topFor(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return mMinOffset;
            case STATE_ANCHOR_POINT:
                // Kept inside the drag range: with min 720 and max 1720, an anchor of 500 gives
                // 720 and one of 2000 gives 1720.
                return Math.max(mMinOffset, Math.min(mAnchorPoint, mMaxOffset));
            default:
                return mMaxOffset;
        }
    }

    private void settle(View sheet, int state) {
        // smoothSlideViewTo returns false when the sheet is already at the target, and the else
        // branch then applies the state at once.
        if (mDragHelper != null && mDragHelper.smoothSlideViewTo(sheet, sheet.getLeft(), topFor(state))) {
            changeState(STATE_SETTLING);
            ViewCompat.postOnAnimation(sheet, new SettleRunnable(sheet, state));
        } else {
            ViewCompat.offsetTopAndBottom(sheet, topFor(state) - sheet.getTop());
            dispatchMoved(sheet);
            changeState(state);
        }
    }

    private void changeState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mCallbacks != null && mSheet != null) {
            for (BottomSheetCallback callback : mCallbacks) {
                callback.onSheetStateChanged(mSheet, state);
            }
        }
    }

    private void dispatchMoved(View sheet) {
        if (mCallbacks == null) {
            return;
        }
        int top = sheet.getTop();
        float range = mMaxOffset - mMinOffset;
        // Float division: top 1220 with min 720 and max 1720 gives (1720 − 1220) / 1000 = 0.5; a
        // zero range gives 0.
        float slide = range > 0 ? (mMaxOffset - top) / range : 0f;
        for (BottomSheetCallback callback : mCallbacks) {
            callback.onSheetSlide(sheet, slide);
            // At the collapsed top this is minus the peek height, e.g. 1720 − 1920 = −200.
            callback.onSheetOffset(top - mParentHeight);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == mSheet;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                changeState(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Runs for finger moves and for settle frames alike, so the slide callbacks follow the
            // animation too.
            dispatchMoved(changedView);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int anchor = topFor(STATE_ANCHOR_POINT);
            int target;
            // Negative yvel is an upward fling. With the anchor at 1000, an upward fling from 1200
            // stops at the anchor and one from 900 expands; downward flings mirror this.
            if (yvel < 0) {
                target = top > anchor ? STATE_ANCHOR_POINT : STATE_EXPANDED;
            } else if (yvel > 0) {
                target = top < anchor ? STATE_ANCHOR_POINT : STATE_COLLAPSED;
            } else {
                // Nearest resting place.
                target = STATE_EXPANDED;
                // Strict comparisons give a tie to the state checked first. With min 720, anchor
                // 1000 and max 1720, top 1300 is 580, 300 and 420 away, so the anchor wins.
                int best = Math.abs(top - mMinOffset);
                if (Math.abs(top - anchor) < best) {
                    best = Math.abs(top - anchor);
                    target = STATE_ANCHOR_POINT;
                }
                if (Math.abs(top - mMaxOffset) < best) {
                    target = STATE_COLLAPSED;
                }
            }
            settle(releasedChild, target);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(mMinOffset, Math.min(top, mMaxOffset));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // ViewDragHelper only starts a vertical drag when this range is above 0.
            return mMaxOffset - mMinOffset;
        }
    };

    private class SettleRunnable implements Runnable {
        private final View sheet;
        private final int target;

        SettleRunnable(View sheet, int target) {
            this.sheet = sheet;
            this.target = target;
        }

        @Override
        public void run() {
            // continueSettling returns true while the sheet still moves; the runnable reposts
            // itself each frame and sets the target state only after the last one.
            if (mDragHelper != null && mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(sheet, this);
            } else {
                changeState(target);
            }
        }
    }
}
