/*
 * WebViewFragment attaches this listener to its web view after a started page finishes loading.
 */
package app.speedtest.check;

import android.view.KeyEvent;
import android.view.View;

/**
 * Routes the back key to the web view's back navigation.
 */
public class BackKeyListener implements View.OnKeyListener {

    public final WebViewFragment fragment;

    public BackKeyListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key release acts, so one press navigates once. The press-down event returns
        // false, like every other key.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                fragment.navigateBack();
                return true;
            }
        }
        return false;
    }
}
