/*
 * Drives the resend countdown by changing LoginFragment's timeLeftInMillis and enableResend, then
 * calling updateResendText to redraw. The time shown is the fragment's own counter; the timer's
 * millisUntilFinished is never read.
 */
package app.speedtest.check

import android.os.CountDownTimer

/**
 * Handles the resend countdown view
 *
 */
class ResendCountdownTimer : CountDownTimer {
    private val owner: LoginFragment

    constructor(owner: LoginFragment, millisInFuture: Long, countDownInterval: Long) : super(
        millisInFuture,
        countDownInterval
    ) {
        this.owner = owner
    }

    /**
     * The view is refreshed before the decrement. remainingMillis drops by 1000 per tick, whatever
     * interval was given, and stops once it is zero or less. From 3000 the view shows 3000, 2000,
     * 1000.
     */
    override fun onTick(millisUntilFinished: Long) {
        owner.updateResendText()
        if (owner.timeLeftInMillis > 0) {
            owner.timeLeftInMillis -= 1000
        }
    }

    /**
     * A last decrement runs before the final refresh, so the view shows the reduced value.
     */
    override fun onFinish() {
        // enableResend is cleared before the last refresh, so updateResendText already sees the
        // new value.
        owner.enableResend = false

        if (owner.timeLeftInMillis > 0) {
            owner.timeLeftInMillis -= 1000
        }
        owner.updateResendText()
    }
}
