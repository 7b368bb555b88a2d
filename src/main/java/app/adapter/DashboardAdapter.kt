/*
 * Lays out dashboard tiles in a grid whose width and height come from each Item's size ratios,
 * given as percentages of the RecyclerView's width. When attached, the adapter keeps the
 * RecyclerView, caches a view holder for every item and tells the PreloadingGridLayoutManager how
 * much extra space to lay out: the summed height of all tiles. Each bind applies the height ratio
 * through a ConstraintSet, pulls some odd-span tiles one percent to the right with a negative
 * margin, and attaches a shared debounced click listener. On click, that listener sends the item's
 * target, and any text, to the DeepLinkRouter.
 */
package app.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.DeepLinkRouter
import app.elevation.click.DebouncedClickListener
import app.ui.binding.IDashboardBinding
import app.util.AppUtils
import gr.selmetix.common.configuration.model.Item
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.util.helper.PreloadingGridLayoutManager

class DashboardAdapter(
        private val navigationManager: DeepLinkRouter,
        val items: MutableList<Item>) : RecyclerView.Adapter<DashboardAdapter.BindingViewHolder>() {

    /**
     * Null until onAttachedToRecyclerView runs; the width-based sums and margins then fall back to
     * zero.
     */
    private var recyclerView: RecyclerView? = null

    init {
        // With stable ids, every Item id in the list must be unique.
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        // Every item uses the same view type, so only DashboardViewHolder is ever created.
        return 0
    }

    fun updateGridHeight() {
        var totalHeight = 0f
        for (item in items) {
            // Example: with a width of 1080 px and heightRatio 50, the item adds 50 / 100 * 1080 =
            // 540 px.
            val itemHeight = item.size.heightRatio / 100f * (recyclerView?.measuredWidth ?: 0)
            totalHeight += itemHeight
        }
        // Casts with as, so a non-null layout manager of any other type throws ClassCastException.
        val layoutManager: PreloadingGridLayoutManager? = recyclerView?.layoutManager as PreloadingGridLayoutManager?
        layoutManager?.extraLayoutSpace = totalHeight.toInt()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this@DashboardAdapter.recyclerView = recyclerView
        recyclerView.setHasFixedSize(false)
        // Sized from the item count at attach time; items added later are not covered.
        recyclerView.setItemViewCacheSize(itemCount)
        // Runs after recyclerView is stored so the sum uses its measured width; before measuring,
        // that width is 0.
        updateGridHeight()

        recyclerView.isDrawingCacheEnabled = true
        recyclerView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = IDashboardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder = DashboardViewHolder(binding, viewType)
        binding.root.tag = holder
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val item = items[position]
        val dashboardViewHolder = holder as DashboardViewHolder
        val set = ConstraintSet()
        val constraintLayout = dashboardViewHolder.binding.root as ConstraintLayout
        set.clone(constraintLayout)
        val widthRatio = item.size.widthRatio
        val heightRatio = item.size.heightRatio

        val heightValue = heightRatio.toFloat() / 100f
        // Integer division, so widthRatio must be nonzero. Example: 33 gives 3 spans and 25 gives
        // 4 spans.
        val spansCount = (100 / widthRatio)
        // A recycled holder may still carry the negative margin of its previous item.
        (dashboardViewHolder.itemView.layoutParams as? GridLayoutManager.LayoutParams)?.rightMargin = 0
        if (recyclerView != null && spansCount > 1 && spansCount % 2 == 1) {
            // Example: widthRatio 33 leaves 100 - 3 * 33 = 1. At a width of 1080 px, the margin
            // becomes -1 * 1080 / 100 = -10 px. Even span counts, and remainders other than 1,
            // keep a zero margin.
            val remainingWidth = 100 - spansCount * widthRatio
            if (remainingWidth == 1) {
                val params = dashboardViewHolder.itemView.layoutParams as GridLayoutManager.LayoutParams
                params.rightMargin = -remainingWidth * recyclerView!!.measuredWidth / 100
            }
        }

        // In ConstraintLayout, "H" means height is derived from width. heightRatio 50 gives
        // "H,1:0.5", so the tile is half as tall as it is wide.
        val dimensionRatio = "H,1:$heightValue"
        set.setDimensionRatio(R.id.mainL, dimensionRatio)
        set.applyTo(constraintLayout)

        // A single listener instance is shared by all rows; it reads the clicked item back from
        // the view's tag.
        dashboardViewHolder.itemBinding.mainL.setOnClickListener(clickListener)
        dashboardViewHolder.itemBinding.mainL.item = item
    }

    override fun onViewRecycled(holder: BindingViewHolder) {
        val dashboardViewHolder = holder as DashboardViewHolder
        dashboardViewHolder.itemBinding.mainL.setOnClickListener(null)
        // Clearing the listener and item keeps a recycled holder from acting on its previous item.
        dashboardViewHolder.itemBinding.mainL.item = null
        super.onViewRecycled(holder)
    }

    private val clickListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            try {
                // Any failure here, such as a missing or wrong tag or an error from handleLink, is
                // caught and only logged.
                val item: Item = v.tag as Item
                var bundle: Bundle? = null
                // A bundle is passed only when the item has non-empty text, under the key "text";
                // otherwise handleLink gets null.
                if (!android.text.TextUtils.isEmpty(item.text)) {
                    bundle = Bundle()
                    bundle.putString("text", item.text)
                }
                navigationManager.handleLink(item.target, bundle)
                if (!android.text.TextUtils.isEmpty(item.analytics)) {
                    // Logged only after handleLink returns, under the "Dashboard" category.
                    AppUtils.logAnalyticsEvent("Dashboard", item.analytics!!, null)
                }
            } catch (e: Exception) {
                app.logging.AppLogger.forClass(DeepLinkRouter::class.java).log("onClick", "Could not get Target")
            }
        }
    }

    inner class DashboardViewHolder(val itemBinding: IDashboardBinding, viewType: Int) : BindingViewHolder(itemBinding, viewType)

    open inner class BindingViewHolder(var binding: ViewDataBinding,
                                       viewType: Int) : RecyclerView.ViewHolder(binding.root)

    inner class DashboardDiffCallback(val oldData: List<Item>, val newData: List<Item>) : DiffUtil.Callback() {
        override fun getOldListSize() = oldData.size

        override fun getNewListSize() = newData.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldData[oldItemPosition] == newData[newItemPosition]

        /**
         * Items match by Item equality, while contents match only by id.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldData[oldItemPosition].id == newData[newItemPosition].id
    }
}
