/*
 * Loads images into ImageView instances through the shared Picasso instance, from a raw Uri with a
 * caller-supplied transformation, from a url with placeholder and error drawables, or from a
 * user's profile picture drawn inside a circular ring. Each request sits in a try/catch, so a
 * failure, including a null argument, is swallowed rather than propagated; only profile loads
 * print the stack trace.
 */
package app.elevation.click

import android.net.Uri
import android.widget.ImageView
import android.text.TextUtils
import app.ui.image.CircleTransformation
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R

object ProfileImageLoader {

    @JvmStatic
    fun loadUri(uri: Uri?, transformation: Transformation?, view: ImageView?, callback: Callback?) {
        try {
            // A null transformation or view makes a !! below throw before into is reached, and the
            // empty catch absorbs it, so no image is delivered.
            val requestCreator = Picasso.get().load(uri)
            requestCreator.transform(transformation!!)
            requestCreator.into(view!!, callback)
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun loadUrl(url: String?, placeholderRes: Int, errorRes: Int, target: ImageView) {
        // With an empty url, only the placeholder is set and no request is made.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(placeholderRes)
        } else {
            try {
                val requestCreator = Picasso.get().load(url)
                // A zero placeholder throws after the request is built but before into, so the
                // catch discards it and the view keeps whatever it showed.
                if (placeholderRes == 0) {
                    throw IllegalArgumentException("Error image resource invalid.")
                }
                requestCreator.placeholder(placeholderRes)
                requestCreator.error(errorRes)
                // fit waits until the view has been measured, centerCrop fills those bounds and
                // crops the overflow, and noFade drops the crossfade.
                requestCreator.fit()
                requestCreator.centerCrop()
                requestCreator.noFade()

                requestCreator.into(target, null)
            } catch (ignore: Exception) {
            }
        }
    }

    @JvmStatic
    fun loadProfileImage(user: User?, fallbackRes: Int, target: ImageView) {
        // Both flags are applied to memory and network, so each call refetches the picture and
        // keeps no copy of it.
        val memoryNoStore = MemoryPolicy.NO_STORE
        val memoryNoCache = MemoryPolicy.NO_CACHE
        val networkNoStore = NetworkPolicy.NO_STORE
        val networkNoCache = NetworkPolicy.NO_CACHE
        try {
            // Only the fallback branch's non-active ring uses this gray; the url branch resolves
            // the same color again itself.
            val color = target.context.resources.getColor(R.color.button_gray_outline)
            if (user != null && !TextUtils.isEmpty(user.profileImage)) {
                val requestCreator = Picasso.get().load(user.profileImage)
                requestCreator.networkPolicy(networkNoCache, networkNoStore)
                requestCreator.memoryPolicy(memoryNoCache, memoryNoStore)
                requestCreator.error(R.drawable.img_profile_empty)
                // Active users get a ring in profile_outline, everyone else a gray one; both are
                // 3dp wide, converted to pixels for the current display.
                requestCreator.transform(
                    if (user.isActiveUser) CircleTransformation(
                        target.context,
                        target.context.resources.getColor(R.color.profile_outline),
                        DimensionUtil.dpToPx(target.context.resources, 3f),
                        R.drawable.img_profile_default
                    ) else CircleTransformation(
                        target.context,
                        target.context.resources.getColor(R.color.button_gray_outline),
                        DimensionUtil.dpToPx(target.context.resources, 3f),
                        R.drawable.img_profile_default
                    )
                )
                requestCreator.fit()
                requestCreator.centerInside()
                requestCreator.into(target, null)
            } else {
                // A null user or an empty profileImage loads the caller's drawable as a resource
                // Uri, so it still passes through the circle transformation; this branch sets no
                // error drawable, fit or centerInside.
                val requestCreator =
                    Picasso.get().load(DimensionUtil.getResourceUri(target.context, fallbackRes))
                requestCreator.networkPolicy(networkNoCache, networkNoStore)
                requestCreator.memoryPolicy(memoryNoCache, memoryNoStore)
                requestCreator.transform(
                    if (user != null && user.isActiveUser) CircleTransformation(
                        target.context,
                        target.context.resources.getColor(R.color.profile_outline),
                        DimensionUtil.dpToPx(target.context.resources, 3f),
                        R.drawable.img_profile_default
                    ) else CircleTransformation(
                        target.context,
                        color,
                        DimensionUtil.dpToPx(target.context.resources, 3f),
                        R.drawable.img_profile_default
                    )
                )
                requestCreator.into(target, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
