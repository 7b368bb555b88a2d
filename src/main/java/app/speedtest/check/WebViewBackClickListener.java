/*
 * Acts as the back control of the web view screen. Every click goes to the fragment's
 * navigateBack, which is left to decide what back does there.
 */
package app.speedtest.check;

import android.view.View;

public final class WebViewBackClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        target.navigateBack();
    }

    /**
     * Keeps a strong reference to the fragment for as long as the view holds this listener.
     */
    public final WebViewFragment target;

    public WebViewBackClickListener(WebViewFragment target)
    {
        this.target = target;
    }
}
