/*
 * Fades the About screen's header content and version text as its app bar collapses. Each offset
 * change writes the offset, scroll range and fraction into the fragment's public fields, and the
 * alpha is then derived from them.
 */
package app.speedtest.check;

import com.google.android.material.appbar.AppBarLayout;

public final class AboutAppBarListener implements AppBarLayout.OnOffsetChangedListener
{
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        fragment.verticalOffset = Math.abs(verticalOffset);
        fragment.scrollRange =  appBarLayout.getHeight() - appBarLayout.getMinimumHeight();

        // Doubling makes the fade finish halfway through the collapse: with range 400, offset 100
        // gives 0.5 and alpha 0.5, and offset 200 gives 1.0 and alpha 0.
        fragment.collapseFraction = (fragment.verticalOffset * 2.0F / fragment.scrollRange);
        fragment.aboutBinding.headerContent.setAlpha(1 - fragment.collapseFraction);
        fragment.aboutBinding.versionText.setAlpha(1 - fragment.collapseFraction);
    }

    public final AboutFragment fragment;

    public AboutAppBarListener(AboutFragment fragment)
    {
        this.fragment = fragment;
    }
}
