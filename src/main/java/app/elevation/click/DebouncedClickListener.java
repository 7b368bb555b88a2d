/*
 * Lets one click through across all subclasses, because the flag is static. Further clicks are
 * ignored until the posted runnable resets the flag 750 ms later; if posting throws, the flag is
 * reset at once.
 */
package app.elevation.click;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public static boolean clickEnabled = true;

    @Override
    public final void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            try {
                v.postDelayed(ClickReenableRunnable.INSTANCE, 750L);
            } catch (Exception e) {
                clickEnabled = true;
            }

            this.onDebouncedClick(v);
        }

    }

    public abstract void onDebouncedClick(View view);
}
