/*
 * Fills a banner layout from an Item: supertitle, title and subtitle each drive the text, text
 * color, background and padding of one view, and the item's background string paints the percent
 * layout. setItem and invalidateAll set bits in mDirtyFlags under the object lock and request a
 * rebind. executeBindings later takes and clears those bits, works out every value in two phases,
 * and then applies them all in one block. A missing or empty value falls back to a default: a
 * hidden view with null text, a transparent background, zero padding, a fixed hex text color, or
 * the tile background drawable.
 */
package app.ui.binding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import app.util.AppUtils;
import gr.selmetix.common.configuration.model.Item;
import gr.selmetix.common.configuration.model.Title;
import gr.selmetix.mobilebroadband.R;

/**
 * Binds an Item to a banner layout. Each Title (supertitle, title, subtitle) drives text, text
 * color, background and spacing of one view, and each value falls back to a default when missing
 * or empty.
 */
public class ItemBannerBinding extends ItemDetailBinding {

    /**
     * Maps the placeholderV id to slot 5 of the array that mapBindings fills, and the private
     * constructor passes that slot on as a plain View.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparsearray = new SparseIntArray();
        sparsearray.put(R.id.placeholderV, 5);
        sViewsWithIds = sparsearray;
    }

    /**
     * Pending-change bits, read and written only while synchronized on this. Bit 0 means setItem
     * ran and bit 1 means a full invalidation, and any nonzero value makes hasPendingBindings
     * report work. The starting value is replaced by invalidateAll at the end of the constructor.
     */
    public long mDirtyFlags = -1L;

    public ItemBannerBinding(DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings for six slots, so that index 5, the highest index the private
        // constructor reads, fits in the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ItemBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot index picks the view handed to the superclass, so changing an index hands over
        // a different view, and a cast fails if the slot holds another view type.
        super(bindingComponent, root, 0, (PercentRelativeLayout) bindings[1], (View) bindings[5], (RelativeLayout) bindings[0], (TextView) bindings[4], (carbon.widget.TextView) bindings[2], (TextView) bindings[3]);
        percentLayout.setTag(null);
        relativeLayout.setTag(null);
        subtitleView.setTag(null);
        supertitleView.setTag(null);
        titleView.setTag(null);
        setRootTag(root);
        // Sets bit 1, so the first executeBindings computes every view even if setItem is never
        // called. With a null item, that pass hides all three texts and shows the tile background.
        invalidateAll();
    }

    @Override
    public void setItem(Item item) {
        this.item = item;
        // Bit 0 marks the item as changed, and the rebind request then leads to executeBindings.
        synchronized (this) {
            mDirtyFlags = mDirtyFlags | 1L;
        }
        // Reports variable id 13, the same id that setVariable routes to this method.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The pending bits are copied and cleared under one lock, so a setItem that runs during
        // this pass sets bit 0 again and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The item is read once into a local, so every getter below works on the same object even
        // if setItem runs meanwhile.
        Item item = this.item;
        // Bits 0 and 1 mark a changed item or a full invalidation; higher bits record which branch each value takes.
        long itemDirty = dirtyFlags & 3L;
        Title subtitle;
        Title title;
        Title supertitle;
        String background;
        boolean hasSubtitle;
        boolean hasTitle;
        boolean hasSupertitle;
        boolean hasBackground;
        // When neither bit 0 nor bit 1 is set, nothing is read, and because the same test guards
        // the final apply block, no view is touched.
        if (itemDirty != 0L) {
            // A null item is handled like one whose three Titles and background are all null.
            if (item != null) {
                subtitle = item.getSubtitle();
                title = item.getTitle();
                supertitle = item.getSupertitle();
                background = item.getBackground();
            } else {
                background = null;
                subtitle = null;
                title = null;
                supertitle = null;
            }
            hasSubtitle = subtitle != null;
            hasTitle = title != null;
            hasSupertitle = supertitle != null;
            hasBackground = background != null;
            // ORing in higher bits never clears bits 0 and 1, so this test and every later test of
            // the low bits holds whenever the outer one did.
            if (itemDirty != 0L) {
                // Each Title selects one group of bits when present and another when absent, and
                // only the present group enables the reads of that Title's text, color and
                // background below.
                if (hasSubtitle) {
                    dirtyFlags = dirtyFlags | 0x80L | 0x8000000L | 0x20000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x40L | 0x4000000L | 0x10000000000L;
                }
            }
            if ((dirtyFlags & 3L) != 0L) {
                if (hasTitle) {
                    dirtyFlags = dirtyFlags | 0x20L | 0x20000000L | 0x20000000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x10L | 0x10000000L | 0x10000000000000L;
                }
            }
            if ((dirtyFlags & 3L) != 0L) {
                if (hasSupertitle) {
                    dirtyFlags = dirtyFlags | 0x8000L | 0x200000000L | 0x800000000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x4000L | 0x100000000L | 0x400000000000L;
                }
            }
            if ((dirtyFlags & 3L) != 0L) {
                // The background string is already in hand, so its bit only selects whether
                // hasBackgroundValue is computed from it.
                if (hasBackground) {
                    dirtyFlags |= 0x80000000000L;
                } else {
                    dirtyFlags |= 0x40000000000L;
                }
            }
        } else {
            background = null;
            subtitle = null;
            title = null;
            supertitle = null;
            hasSubtitle = false;
            hasTitle = false;
            hasSupertitle = false;
            hasBackground = false;
        }
        boolean showSupertitle;
        String supertitleText;
        // Each block reads one string only when its selection bit is set, and treats null or empty
        // as missing. For example, a supertitle whose text is empty gives showSupertitle false,
        // and the view is later hidden.
        if ((dirtyFlags & 0x8000L) != 0L) {
            supertitleText = supertitle != null ? supertitle.getText() : null;
            showSupertitle = !android.text.TextUtils.isEmpty(supertitleText);
        } else {
            supertitleText = null;
            showSupertitle = false;
        }
        boolean showSubtitle;
        String subtitleText;
        if ((dirtyFlags & 0x8000000L) != 0L) {
            subtitleText = subtitle != null ? subtitle.getText() : null;
            showSubtitle = !android.text.TextUtils.isEmpty(subtitleText);
        } else {
            subtitleText = null;
            showSubtitle = false;
        }
        String supertitleBgColor;
        boolean hasSupertitleBg;
        if ((dirtyFlags & 0x800000000000L) != 0L) {
            supertitleBgColor = supertitle != null ? supertitle.getBgColor() : null;
            hasSupertitleBg = !android.text.TextUtils.isEmpty(supertitleBgColor);
        } else {
            supertitleBgColor = null;
            hasSupertitleBg = false;
        }
        String titleBgColor;
        boolean hasTitleBg;
        if ((dirtyFlags & 0x20L) != 0L) {
            titleBgColor = title != null ? title.getBgColor() : null;
            hasTitleBg = !android.text.TextUtils.isEmpty(titleBgColor);
        } else {
            titleBgColor = null;
            hasTitleBg = false;
        }
        String supertitleColor;
        boolean hasSupertitleColor;
        if ((dirtyFlags & 0x200000000L) != 0L) {
            supertitleColor = supertitle != null ? supertitle.getColor() : null;
            hasSupertitleColor = !android.text.TextUtils.isEmpty(supertitleColor);
        } else {
            supertitleColor = null;
            hasSupertitleColor = false;
        }
        boolean hasBackgroundValue;
        if ((dirtyFlags & 0x80000000000L) != 0L) {
            // The background string is not read again here; this bit only records whether it is
            // non-empty.
            hasBackgroundValue = !android.text.TextUtils.isEmpty(background);
        } else {
            hasBackgroundValue = false;
        }
        String titleColor;
        boolean hasTitleColor;
        if ((dirtyFlags & 0x20000000L) != 0L) {
            titleColor = title != null ? title.getColor() : null;
            hasTitleColor = !android.text.TextUtils.isEmpty(titleColor);
        } else {
            titleColor = null;
            hasTitleColor = false;
        }
        boolean hasSubtitleColor;
        String subtitleColor;
        if ((dirtyFlags & 0x80L) != 0L) {
            subtitleColor = subtitle != null ? subtitle.getColor() : null;
            hasSubtitleColor = !android.text.TextUtils.isEmpty(subtitleColor);
        } else {
            subtitleColor = null;
            hasSubtitleColor = false;
        }
        boolean hasSubtitleBg;
        String subtitleBgColor;
        if ((dirtyFlags & 0x20000000000L) != 0L) {
            subtitleBgColor = subtitle != null ? subtitle.getBgColor() : null;
            hasSubtitleBg = !android.text.TextUtils.isEmpty(subtitleBgColor);
        } else {
            subtitleBgColor = null;
            hasSubtitleBg = false;
        }
        boolean showTitle;
        String titleText;
        if ((dirtyFlags & 0x20000000000000L) != 0L) {
            titleText = title != null ? title.getText() : null;
            showTitle = !android.text.TextUtils.isEmpty(titleText);
        } else {
            titleText = null;
            showTitle = false;
        }
        // Starts at zero because it is overwritten only when the supertitle has a non-empty
        // background color.
        float supertitlePaddingNarrow = 0.0F;
        long bindDirty = dirtyFlags & 3L;
        float subtitlePaddingNarrow;
        int subtitleVisibility;
        float supertitlePaddingWide;
        float subtitlePaddingWide;
        int supertitleVisibility;
        int titleVisibility;
        float titlePaddingNarrow;
        float titlePaddingWide;
        boolean useSubtitleBg;
        if (bindDirty != 0L) {
            // A missing Title forces every flag derived from it to false, whatever the reads above
            // produced, so its view is hidden and gets default colors.
            if (!hasTitle) {
                hasTitleBg = false;
            }
            if (!hasSubtitle) {
                hasSubtitleColor = false;
            }
            if (!hasSupertitle) {
                showSupertitle = false;
            }
            if (!hasSubtitle) {
                showSubtitle = false;
            }
            if (!hasTitle) {
                hasTitleColor = false;
            }
            if (!hasSupertitle) {
                hasSupertitleColor = false;
            }
            if (!hasSubtitle) {
                hasSubtitleBg = false;
            }
            if (!hasBackground) {
                hasBackgroundValue = false;
            }
            if (!hasSupertitle) {
                hasSupertitleBg = false;
            }
            if (!hasTitle) {
                showTitle = false;
            }
            if (bindDirty != 0L) {
                // This third group of bits records how each resolved flag came out, and the later
                // getter calls and default choices test these bits.
                dirtyFlags |= hasTitleBg ? 0x200L | 0x20000L | 2147483648L : 0x100L | 0x10000L | 1073741824L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasSubtitleColor ? 8388608L : 4194304L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= showSupertitle ? 0x2000L | 137438953472L : 0x1000L | 68719476736L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= showSubtitle ? 0x800L | 0x2000000L : 0x400L | 0x1000000L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasTitleColor ? 524288L : 262144L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasSupertitleColor ? 144115188075855872L : 72057594037927936L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasSubtitleBg ? 8L | 0x200000L | 35184372088832L : 4L | 0x100000L | 17592186044416L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasBackgroundValue ? 0x2000000000000L : 0x1000000000000L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= hasSupertitleBg
                        ? 0x800000000L | 0x8000000000000L | 36028797018963968L
                        : 0x400000000L | 0x4000000000000L | 18014398509481984L;
            }
            if ((dirtyFlags & 3L) != 0L) {
                dirtyFlags |= showTitle ? 0x8000000000L | 576460752303423488L : 0x4000000000L | 288230376151711744L;
            }
            // Padding appears only around a view that has its own background color. Title and
            // subtitle get padding_xxsmall on top and bottom and padding_small on start and end,
            // and the supertitle gets padding_small and padding_medium. Without a background color
            // all four paddings are zero.
            titlePaddingNarrow = hasTitleBg ? titleView.getResources().getDimension(R.dimen.padding_xxsmall) : 0.0F;
            titlePaddingWide = hasTitleBg ? titleView.getResources().getDimension(R.dimen.padding_small) : 0.0F;
            // Hidden texts use GONE, so they take no space in the banner.
            supertitleVisibility = showSupertitle ? View.VISIBLE : View.GONE;
            subtitleVisibility = showSubtitle ? View.VISIBLE : View.GONE;
            subtitlePaddingNarrow = hasSubtitleBg ? subtitleView.getResources().getDimension(R.dimen.padding_xxsmall) : 0.0F;
            subtitlePaddingWide = hasSubtitleBg ? subtitleView.getResources().getDimension(R.dimen.padding_small) : 0.0F;
            supertitlePaddingWide = hasSupertitleBg ? supertitleView.getResources().getDimension(R.dimen.padding_medium) : 0.0F;
            if (hasSupertitleBg) {
                supertitlePaddingNarrow = supertitleView.getResources().getDimension(R.dimen.padding_small);
            }
            titleVisibility = showTitle ? View.VISIBLE : View.GONE;
            useSubtitleBg = hasSubtitleBg;
        } else {
            // These values are never applied, because applyDirty below tests the same low bits and
            // skips every setter.
            supertitlePaddingNarrow = 0.0F;
            subtitlePaddingNarrow = 0.0F;
            titlePaddingWide = 0.0F;
            supertitlePaddingWide = 0.0F;
            supertitleVisibility = 0;
            titlePaddingNarrow = 0.0F;
            titleVisibility = 0;
            subtitlePaddingWide = 0.0F;
            subtitleVisibility = 0;
            useSubtitleBg = false;
            hasSubtitleColor = false;
            hasTitleColor = false;
            hasBackgroundValue = false;
            showTitle = false;
            hasSupertitleColor = false;
            hasTitleBg = false;
            hasSupertitleBg = false;
            showSubtitle = false;
            showSupertitle = false;
        }
        // The supertitle text is read again only when its shown bit is set; otherwise the earlier
        // value stays, and it is cleared below when the view is hidden.
        if ((dirtyFlags & 0x2000L) != 0L && supertitle != null) {
            supertitleText = supertitle.getText();
        }
        // drawableFromHex runs only for a background string found non-empty; otherwise
        // tile_background is chosen below.
        Drawable backgroundDrawable = (dirtyFlags & 0x2000000000000L) != 0L ? AppUtils.drawableFromHex(background) : null;
        if ((dirtyFlags & 0x2000000L) != 0L && subtitle != null) {
            subtitleText = subtitle.getText();
        }
        // Each hex conversion runs only when its bit shows that the same string was found
        // non-empty earlier in this pass.
        Drawable supertitleBackground = (dirtyFlags & 0x80000000000000L) != 0L
                ? AppUtils.drawableFromHex(supertitle != null ? supertitle.getBgColor() : supertitleBgColor) : null;
        Drawable titleBackground = (dirtyFlags & 0x20000L) != 0L
                ? AppUtils.drawableFromHex(title != null ? title.getBgColor() : titleBgColor) : null;
        ColorStateList supertitleTextColor = (dirtyFlags & 0x200000000000000L) != 0L
                ? AppUtils.colorStateListFromHex(supertitle != null ? supertitle.getColor() : supertitleColor) : null;
        ColorStateList titleTextColor = (dirtyFlags & 0x80000L) != 0L
                ? AppUtils.colorStateListFromHex(title != null ? title.getColor() : titleColor) : null;
        ColorStateList subtitleTextColor = (dirtyFlags & 0x800000L) != 0L
                ? AppUtils.colorStateListFromHex(subtitle != null ? subtitle.getColor() : subtitleColor) : null;
        Drawable subtitleBackground = (dirtyFlags & 8L) != 0L
                ? AppUtils.drawableFromHex(subtitle != null ? subtitle.getBgColor() : subtitleBgColor) : null;
        // The title text is read again when its shown bit is set; otherwise the earlier read is
        // kept.
        String titleTextValue = (dirtyFlags & 0x800000000000000L) != 0L && title != null ? title.getText() : titleText;
        long applyDirty = dirtyFlags & 3L;
        Drawable shownSupertitleBackground;
        String shownTitle;
        ColorStateList shownSupertitleColor;
        if (applyDirty != 0L) {
            // Each missing value is replaced here: the transparent drawable for a text view's
            // background, the fixed hex value for a text color, and null text for a hidden view.
            if (!useSubtitleBg) {
                subtitleBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(subtitleView.getContext(), R.drawable.transparent);
            }
            if (!showSupertitle) {
                supertitleText = null;
            }
            if (!hasTitleBg) {
                titleBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(titleView.getContext(), R.drawable.transparent);
            }
            if (!hasTitleColor) {
                // Calls colorStateListFromHex with the fixed default on each pass in which the
                // title has no color of its own.
                titleTextColor = AppUtils.colorStateListFromHex("#FFFFFF");
            }
            if (!hasSubtitleColor) {
                subtitleTextColor = AppUtils.colorStateListFromHex("#FFFFFF");
            }
            if (!showSubtitle) {
                subtitleText = null;
            }
            if (!hasBackgroundValue) {
                // The percent layout falls back to tile_background, not to the transparent
                // drawable that the text views use.
                backgroundDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(percentLayout.getContext(), R.drawable.tile_background);
            }
            shownSupertitleBackground = !hasSupertitleBg
                    ? androidx.appcompat.content.res.AppCompatResources.getDrawable(supertitleView.getContext(), R.drawable.transparent) : supertitleBackground;
            shownSupertitleColor = !hasSupertitleColor ? AppUtils.colorStateListFromHex("#FFFFFF") : supertitleTextColor;
            // The title is shown only when showTitle holds. Otherwise it gets null text, matching
            // its GONE visibility.
            shownTitle = showTitle ? titleTextValue : null;
        } else {
            backgroundDrawable = null;
            subtitleText = null;
            subtitleTextColor = null;
            titleBackground = null;
            subtitleBackground = null;
            shownSupertitleBackground = null;
            shownSupertitleColor = null;
            supertitleText = null;
            shownTitle = null;
            titleTextColor = null;
        }
        // All setters run together, so a change to any part of the item rewrites every property of
        // all four views.
        if (applyDirty != 0L) {
            percentLayout.setBackground(backgroundDrawable);
            // subtitleView receives the subtitle's values, supertitleView the supertitle's, and
            // titleView the title's.
            subtitleView.setBackground(subtitleBackground);
            // The narrow value goes to the bottom and top padding and the wide value to the end and
            // start padding; the other two views follow the same pattern.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(subtitleView, subtitlePaddingNarrow);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(subtitleView, subtitlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(subtitleView, subtitlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(subtitleView, subtitlePaddingNarrow);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(subtitleView, subtitleText);
            subtitleView.setTextColor(subtitleTextColor);
            subtitleView.setVisibility(subtitleVisibility);
            supertitleView.setBackground(shownSupertitleBackground);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(supertitleView, supertitlePaddingNarrow);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(supertitleView, supertitlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(supertitleView, supertitlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(supertitleView, supertitlePaddingNarrow);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(supertitleView, supertitleText);
            supertitleView.setTextColor(shownSupertitleColor);
            supertitleView.setVisibility(supertitleVisibility);
            titleView.setBackground(titleBackground);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(titleView, titlePaddingNarrow);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(titleView, titlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(titleView, titlePaddingWide);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(titleView, titlePaddingNarrow);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(titleView, shownTitle);
            titleView.setTextColor(titleTextColor);
            titleView.setVisibility(titleVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after each setItem
            // or invalidateAll.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which drops bit 0. Bit 1 alone still makes executeBindings
            // recompute everything, because every test there checks bits 0 and 1 together.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this returns false for every field. Changes
        // inside an Item reach the views only through setItem or invalidateAll.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 13 is accepted. Any other id leaves the binding untouched and returns false, and
        // an object that is not an Item passed with id 13 makes the cast throw ClassCastException.
        if (13 == variableId) {
            setItem((Item) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
