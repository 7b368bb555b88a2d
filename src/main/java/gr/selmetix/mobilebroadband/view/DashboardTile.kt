/*
 * Shows one dashboard item as a tile. The data binding inflates the tile layout into this view,
 * and assigning item rebinds it and fills the percent-based inner layout with either one aligned
 * icon or a stack of full-size parallax layers. Every view added that way is recorded, so the next
 * assignment can remove it first. Images load asynchronously through Picasso or
 * ProfileImageLoader, and a failed remote load falls back to a bundled drawable looked up by name.
 * Exceptions while building or loading are swallowed, which can leave the tile partly or wholly
 * empty.
 */
package gr.selmetix.mobilebroadband.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.percentlayout.widget.PercentLayoutHelper
import androidx.percentlayout.widget.PercentRelativeLayout
import app.ui.image.ColorOverlayTransformation
import app.ui.binding.ItemDetailBinding
import app.elevation.click.DimensionUtil
import app.elevation.click.ParallaxLayerConfig
import app.elevation.click.ProfileImageLoader
import carbon.widget.FrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import gr.selmetix.common.configuration.model.Icon
import gr.selmetix.common.configuration.model.Item
import gr.selmetix.common.configuration.model.Layer
import gr.selmetix.mobilebroadband.R

open class DashboardTile(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var binding: ItemDetailBinding
    var item: Item? = null
        set(value) {
            field = value
            // A recycled tile (null item) drops its old item and the icons and layers it added.
            tag = value
            // Clearing before binding stops views from successive items piling up in
            // percentLayout, and emptying addedViews means no view is removed twice.
            removeAddedViews()
            value?.let{
                binding.setItem(it)
                loadIcons()
                tag = it
            }
        }

    /** The icon and layer views that loadIcons added to percentLayout. */
    private val addedViews = ArrayList<View>()

    /**
     * Taken from the tile's own context during construction, because init needs it to inflate the
     * binding.
     */
    var inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        // Inflating with attachToParent true makes the layout a child of this frame, and binding
        // refers to it from then on.
        binding = ItemDetailBinding.inflate(
                inflater,
                this,
                true
        )

        item?.let{
            binding.setItem(it)
            loadIcons()
            tag = it
        }
    }

    @SuppressLint("DiscouragedApi")
    fun getDrawableId(name: String): Int {
        return try {
            resources.getIdentifier(name, "drawable", context.packageName)
        } catch (e: Exception) {
            0
        }
    }

    private fun removeAddedViews() {
        for (view in addedViews) binding.percentLayout.removeView(view)
        addedViews.clear()
    }

    fun loadIcons() {
        try {
            val icon = item?.icon
            val layers = item?.layers

            // One params object, copied from percentLayout's RelativeLayout params, is shared by
            // every view added in this call. info edits its percent sizes in place.
            val rPL = binding.percentLayout.layoutParams as RelativeLayout.LayoutParams
            val params = PercentRelativeLayout.LayoutParams(rPL)
            val info: PercentLayoutHelper.PercentLayoutInfo = params.percentLayoutInfo

            // An icon takes precedence: layers are drawn only when icon is null, and nothing is
            // added when layers is also null or empty.
            icon ?: run {
                layers ?: return
                if (layers.isEmpty()) return

                for (i in layers.indices) {
                    val layer = layers[i]
                    // index records the layer's list position, so 0 is the bottom-most view
                    // because later addView calls stack on top of it.
                    layer.index = i

                    val layerView = ParallaxImageView(context)
                    layerView.layer = layer
                    layerView.setEnableScrollParallax(true)
                    layerView.parallaxStyles = ParallaxLayerConfig()

                    // Each layer fills the whole percentLayout, and CENTER_CROP keeps the image
                    // covering it.
                    info.heightPercent = 1f
                    info.widthPercent = 1f
                    layerView.layoutParams = params
                    layerView.scaleType = ImageView.ScaleType.CENTER_CROP
                    binding.percentLayout.addView(layerView)
                    addedViews.add(layerView)

                    if (TextUtils.isEmpty(layer.remote)) {
                        loadLocalLayer(layer, layerView)
                    } else {
                        try {
                            // Remote layers show a placeholder on error and call onScrollChanged
                            // once loaded, which applies the parallax offset to the new image. A
                            // failed load then retries with the layer's local drawable.
                            val requestCreator = Picasso.get().load(layer.remote)
                            requestCreator.error(R.drawable.img_profile_empty)
                            requestCreator.fit()
                            requestCreator.centerCrop()
                            requestCreator.into(layerView, object : Callback {
                                override fun onSuccess() {
                                    layerView.onScrollChanged()
                                }

                                override fun onError(exception: Exception) {
                                    loadLocalLayer(layer, layerView)
                                }
                            })
                        } catch (e: Exception) {}

                        // Only remote layers get their index as a tag; local layers keep the
                        // default tag.
                        layerView.tag = i
                    }
                }
                return
            }

            try {
                val iconView = ImageView(context)

                // The icon's height is 40% of percentLayout, and adjustViewBounds lets its width
                // follow the image's aspect ratio.
                info.heightPercent = .4f
                info.widthPercent = ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()
                iconView.adjustViewBounds = true

                // Left and Center map to their own rule and scale type. Right, and any other text,
                // pins the icon to the right edge with FIT_END.
                when (icon.alignment.x) {
                    "Left" -> {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        iconView.scaleType = ImageView.ScaleType.FIT_START
                    }

                    "Center" -> {
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        iconView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }

                    "Right" -> {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        iconView.scaleType = ImageView.ScaleType.FIT_END
                    }

                    else -> {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        iconView.scaleType = ImageView.ScaleType.FIT_END
                    }
                }
                // Bottom and Top pin the icon to that edge, while Center or any other value
                // centres it vertically. For example, x=Left with y=Bottom puts the icon in the
                // lower-left corner.
                when (icon.alignment.y) {
                    "Bottom" -> params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    "Top" -> params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    "Center" -> params.addRule(RelativeLayout.CENTER_VERTICAL)
                    else -> params.addRule(RelativeLayout.CENTER_VERTICAL)
                }

                iconView.layoutParams = params
                binding.percentLayout.addView(iconView)
                addedViews.add(iconView)

                // A non-empty remote URL is tried first, and loadRemoteIcon falls back to
                // loadLocalIcon on failure.
                if (!TextUtils.isEmpty(icon.remote)) {
                    loadRemoteIcon(icon, iconView)
                } else {
                    loadLocalIcon(icon, iconView)
                }

            } catch (e: Exception) {}
        } catch (e: NullPointerException) {}
    }

    fun loadLocalIcon(icon: Icon, iconView: ImageView) {
        // color stays 0 when Color.parseColor rejects icon.color. For example, "#FF0000" parses to
        // opaque red, but a null or malformed string does not.
        var color = 0
        try { color = Color.parseColor(icon.color) } catch (e: Exception) {}

        try {
            // The drawable id is turned into a resource Uri, so local and remote icons go through
            // the same loader and colour overlay. No callback is given, so a failure here ends
            // silently.
            ProfileImageLoader.loadUri(
                    DimensionUtil.getResourceUri(context, getDrawableId(icon.local)),
                    ColorOverlayTransformation(color),
                    iconView,
                    null
            )
        } catch (e: Exception) {}
    }

    fun loadLocalLayer(layer: Layer, layerView: ImageView) {
        // Local layers use centerInside rather than the remote path's centerCrop, so the whole
        // drawable stays visible inside the view.
        val drawableId = getDrawableId(layer.local)
        try {
            val requestCreator = Picasso.get().load(drawableId)
            requestCreator.fit()
            requestCreator.centerInside()
            requestCreator.into(layerView)
        } catch (e: Exception) {}
    }

    fun loadRemoteIcon(icon: Icon, iconView: ImageView) {
        var color = 0
        try { color = Color.parseColor(icon.color) } catch (e: Exception) {}

        try {
            // The remote image gets the same colour overlay. onError retries the icon from its
            // local drawable, and that call parses the colour again.
            ProfileImageLoader.loadUri(
                    Uri.parse(icon.remote),
                    ColorOverlayTransformation(color),
                    iconView,
                    object : Callback {
                        override fun onError(exception: Exception) {
                            loadLocalIcon(icon, iconView)
                        }

                        override fun onSuccess() {}
                    }
            )
        } catch (e: Exception) {}
    }
}
