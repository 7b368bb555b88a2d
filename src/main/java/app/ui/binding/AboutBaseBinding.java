/*
 * Declares the shape of the about screen's binding: view references fixed at construction by a
 * concrete subclass, plus an abstract setter for the shared click listener. Some parameter names
 * differ from the fields they fill. For example, customerSupport becomes contactSupport, faq
 * becomes contactFaq, and socialL becomes headerContent. The seven rows are reached as
 * AboutItemBinding fields, and the buttons, toolbar, app bar and version text as plain view
 * fields. Every view field is final, so the references stay fixed for the binding's life.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Abstract base of the about screen (f_about). The views come in the alphabetical order of their
 * ids; the seven rows are l_about includes.
 */
public abstract class AboutBaseBinding extends ViewDataBinding {

    public final AboutItemBinding acknowledgements;

    public final AboutItemBinding contactSupport;

    public final AboutItemBinding contactFaq;

    public final AboutItemBinding speedMaps;

    public final AboutItemBinding stores;

    public final AboutItemBinding termsOfUse;

    public final AboutItemBinding windApps;

    public final ImageView facebookButton;

    public final ImageView syvitroButton;

    public final ImageView youtubeButton;

    public final Toolbar toolbar;

    public final CollapsingToolbarLayout collapsingToolbar;

    public final AppBarLayout appBar;

    public final TextView versionText;

    /** The header part that fades out as the toolbar collapses. */
    public final View headerContent;

    /**
     * Public and non-final, so it can be read or replaced directly as well as through
     * setClickListener.
     */
    public View.OnClickListener clickListener;

    public AboutBaseBinding(Object bindingComponent, View root, int localFieldCount, AboutItemBinding acknowledgements,
                            View anchorV, AppBarLayout appbar, ImageView circleCollapsedTarget, CollapsingToolbarLayout collapsing,
                            AboutItemBinding customerSupport, AboutItemBinding faq, ImageView fbIV, ImageView headerIV,
                            ImageView logoIV, NestedScrollView scrollV, RelativeLayout socialL, AboutItemBinding speedMap,
                            AboutItemBinding stores, AboutItemBinding terms, Toolbar toolbar, ImageView syvitroIV,
                            TextView versionTV, AboutItemBinding windApps, ImageView ytIV) {
        // localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(bindingComponent, root, localFieldCount);
        this.acknowledgements = acknowledgements;
        this.contactSupport = customerSupport;
        this.contactFaq = faq;
        this.speedMaps = speedMap;
        this.stores = stores;
        this.termsOfUse = terms;
        this.windApps = windApps;
        this.facebookButton = fbIV;
        this.syvitroButton = syvitroIV;
        this.youtubeButton = ytIV;
        this.toolbar = toolbar;
        this.collapsingToolbar = collapsing;
        this.appBar = appbar;
        this.versionText = versionTV;
        this.headerContent = socialL;
    }

    /**
     * Each concrete binding decides how this listener reaches the rows and buttons; this class
     * only declares the setter.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);
}
