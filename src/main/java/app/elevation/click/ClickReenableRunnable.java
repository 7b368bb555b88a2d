/*
 * Sets the shared static flag back, so every DebouncedClickListener accepts clicks again; one
 * shared instance is posted after each accepted click.
 */
package app.elevation.click;

public final class ClickReenableRunnable implements Runnable {
    public static final ClickReenableRunnable INSTANCE = new ClickReenableRunnable();

    @Override
    public final void run() {
        DebouncedClickListener.clickEnabled = true;
    }
}
