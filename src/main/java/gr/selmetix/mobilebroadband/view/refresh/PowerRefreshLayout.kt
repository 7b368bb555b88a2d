/*
 * Shows the header by scrolling this layout itself: scrollY goes negative as the pull grows.
 * changeState keeps the RefreshState, the header callbacks and the listener in step. Both touch
 * methods share downY, lastY and pulling, and a downward move past the slop while canPull holds
 * starts a pull. Release and autoRefresh both end in smoothScroll, whose single animator blocks
 * new pulls until it ends and whose end listener moves the state on.
 */
package gr.selmetix.mobilebroadband.view.refresh

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.loading.refresh.RefreshCompleteRunnable
import app.loading.refresh.RefreshLayoutCallback
import app.loading.refresh.RefreshReadyListener
import app.loading.refresh.RefreshState
import app.loading.refresh.StateRestoreListener
import app.speedtest.view.refresh.OnRefreshListener

/**
 * Pull to refresh around one scrolling child. The header (headerView, told through refreshHeader)
 * sits above the child; pulling the child down while it is at its top scrolls this layout up to
 * show the header. Let go past the header's refresh height, the layout settles there and refreshes
 * (REFRESH_READY → REFRESH_DOING, OnRefreshListener.onRefresh); let go short of it, the pull is
 * cancelled. finishRefresh shows the message and scrolls back (REFRESH_COMPLETE → DEFAULT).
 */
open class PowerRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /** Told when a scroll of this layout starts and ends. */
    interface PullActionListener {
        fun onScrollStart()

        fun onScrollEnd()
    }

    var headerView: View? = null
    var refreshHeader: RefreshLayoutCallback? = null

    /** An auto refresh asked for before the header had a height; it runs at the next layout. */
    var autoRefreshPending = false

    /**
     * Set on REFRESH_DOING; while it is true, canPull refuses new pulls.
     */
    @JvmField
    var refreshing = false

    /**
     * Changed only by changeState, which reads the old value so that listener calls are not
     * repeated.
     */
    var state = RefreshState.DEFAULT
        private set

    private var onRefreshListener: OnRefreshListener? = null
    private var refreshEnable = true
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var lastY = 0f
    private var pulling = false
    /**
     * The running scroll, null when idle; canPull refuses a pull while it is set.
     */
    private var animator: ValueAnimator? = null

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        onRefreshListener = listener
    }

    fun setRefreshEnable(enable: Boolean) {
        refreshEnable = enable
    }

    fun setAutoRefresh(autoRefresh: Boolean) {
        if (autoRefresh) autoRefresh()
    }

    /** Scrolls to the refresh height and refreshes, as if the user had pulled. */
    fun autoRefresh() {
        val height = refreshHeight()
        // A header that is not yet measured has no height; onLayout retries once it has one.
        if (height <= 0) {
            autoRefreshPending = true
            return
        }
        autoRefreshPending = false
        changeState(RefreshState.REFRESH_BEFORE, null)
        // Starts from the current scroll and ends at −height, where RefreshReadyListener moves the
        // refresh on.
        smoothScroll(scrollY, -height, RefreshReadyListener(this))
    }

    fun finishRefresh(success: Boolean, delayMs: Int, message: String?) {
        // The complete state and the scroll back run later in RefreshCompleteRunnable; a delay of
        // 0 still waits until the current message has finished.
        postDelayed(RefreshCompleteRunnable(this, message), delayMs.toLong())
    }

    fun changeState(newState: RefreshState, message: String?) {
        val previous = state
        state = newState
        val header = refreshHeader
        val offset = -scrollY
        val height = refreshHeight()
        when (newState) {
            // onRefreshStart fires only when leaving DEFAULT, not when a pull drops back below the
            // refresh height.
            RefreshState.REFRESH_BEFORE -> if (previous == RefreshState.DEFAULT) onRefreshListener?.onRefreshStart()
            RefreshState.REFRESH_DOING -> {
                refreshing = true
                header?.onRefreshing(offset, height)
                onRefreshListener?.onRefresh()
            }
            RefreshState.REFRESH_COMPLETE -> {
                header?.onRefreshComplete(offset, height)
                header?.onMessageChanged(offset, height, message != null, message)
                // onRefreshFinish fires once even if REFRESH_COMPLETE is set again, while the
                // header is told each time.
                if (previous != RefreshState.REFRESH_COMPLETE) onRefreshListener?.onRefreshFinish()
            }
            RefreshState.REFRESH_CANCEL -> onRefreshListener?.onCancel()
            else -> {}
        }
    }

    fun smoothScroll(fromY: Int, toY: Int, listener: PullActionListener?) {
        // Cancelling still ends the old scroll: its end callback jumps to its own target and tells
        // its listener before this one starts.
        animator?.cancel()
        val scroll = ValueAnimator.ofInt(fromY, toY)
        scroll.duration = 250
        scroll.addUpdateListener { scrollTo(0, it.animatedValue as Int) }
        scroll.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                listener?.onScrollStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                scrollTo(0, toY)
                // Identity check, so an older animator that ends late cannot clear a newer one.
                if (animator === animation) animator = null
                listener?.onScrollEnd()
            }
        })
        animator = scroll
        scroll.start()
    }

    /**
     * The header's own height when above 0, else the header view's measured height, else 0.
     */
    private fun refreshHeight(): Int = refreshHeader?.refreshHeight?.takeIf { it > 0 } ?: (headerView?.measuredHeight ?: 0)

    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== headerView }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === headerView) {
                // The header gets an unspecified height so it keeps its natural height; other
                // children fill the layout exactly.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === headerView) {
                // Placed just above the top edge, from −height to 0, so only a negative scrollY
                // shows it.
                child.layout(0, -child.measuredHeight, child.measuredWidth, 0)
            } else {
                child.layout(0, 0, child.measuredWidth, child.measuredHeight)
            }
        }
        // Posted so the scroll starts outside the layout pass; the flag is checked again because
        // autoRefresh may have run in between.
        if (autoRefreshPending && refreshHeight() > 0) post { if (autoRefreshPending) autoRefresh() }
    }

    /**
     * With no content child the comparison with true fails, so a pull is allowed; otherwise the
     * content must be unable to scroll up.
     */
    private fun canPull(): Boolean =
        isEnabled && refreshEnable && !refreshing && state == RefreshState.DEFAULT && animator == null &&
            content()?.canScrollVertically(-1) != true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                pulling = false
            }
            // Only a downward move beyond the slop counts; once this returns true the child gets a
            // cancel and the rest of the gesture comes to onTouchEvent.
            MotionEvent.ACTION_MOVE -> if (!pulling && ev.y - downY > touchSlop && canPull()) {
                pulling = true
                lastY = ev.y
                changeState(RefreshState.REFRESH_BEFORE, null)
            }
        }
        return pulling
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                lastY = event.y
                return canPull()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!pulling) {
                    if (event.y - downY <= touchSlop || !canPull()) return false
                    pulling = true
                    lastY = event.y
                    changeState(RefreshState.REFRESH_BEFORE, null)
                }
                // Half of the finger's travel, never above the resting position.
                val y = (scrollY - (event.y - lastY) / 2).toInt().coerceAtMost(0)
                lastY = event.y
                scrollTo(0, y)
                val height = refreshHeight()
                // With a refresh height of 160, passing 160 switches to REFRESH_AFTER and dropping
                // back below it returns to REFRESH_BEFORE.
                if (-y >= height && state == RefreshState.REFRESH_BEFORE) changeState(RefreshState.REFRESH_AFTER, null)
                else if (-y < height && state == RefreshState.REFRESH_AFTER) changeState(RefreshState.REFRESH_BEFORE, null)
                refreshHeader?.onScrollTo(-y, height)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!pulling) return false
                pulling = false
                // ACTION_CANCEL ends a pull just as lifting the finger does. Past the refresh
                // height the layout settles there; otherwise it scrolls back to 0 and hands
                // StateRestoreListener REFRESH_CANCEL.
                if (state == RefreshState.REFRESH_AFTER) {
                    smoothScroll(scrollY, -refreshHeight(), RefreshReadyListener(this))
                } else {
                    smoothScroll(scrollY, 0, StateRestoreListener(this, RefreshState.REFRESH_CANCEL, null))
                }
                return true
            }
        }
        return false
    }
}
