package app.elevation.click

import android.net.Uri
import android.widget.ImageView
import app.ui.image.CircleTransformation
import f.v.a_2
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R
import j.m.a.d0
import j.m.a.e_2
import j.m.a.q_2
import j.m.a.r_2
import j.m.a.u_2

object ProfileImageLoader {

    /**
     * Any exception, including the one from a null view, is swallowed, so a failed load leaves the
     * view as it was.
     */
    @JvmStatic
    fun loadUri(uri: Uri?, transformation: d0?, view: ImageView?, callback: e_2?) {
        try {
            val requestCreator = u_2.d().e(uri)
            requestCreator.g(transformation)
            requestCreator.c(view!!, callback)
        } catch (ignore: Exception) {
        }
    }

    @JvmStatic
    fun loadUrl(url: String?, placeholderRes: Int, errorRes: Int, target: ImageView) {
        // When a_2.g0 accepts the url, only the placeholder is set and no request is made.
        if (a_2.g0(url)) {
            target.setImageResource(placeholderRes)
        } else {
            try {
                val requestCreator = u_2.d().f(url)
                // A zero placeholder throws here, and the catch swallows it, so target receives
                // nothing.
                if (placeholderRes == 0) {
                    throw IllegalArgumentException("Error image resource invalid.")
                }
                requestCreator.f = placeholderRes
                requestCreator.f(errorRes)
                requestCreator.d = true
                requestCreator.a()
                requestCreator.c = true

                requestCreator.c(target, null)
            } catch (ignore: Exception) {
            }
        }
    }

    @JvmStatic
    fun loadProfileImage(user: User?, fallbackRes: Int, target: ImageView) {
        val memoryNoStore = r_2.NO_STORE
        val memoryNoCache = r_2.NO_CACHE
        val networkNoStore = q_2.NO_STORE
        val networkNoCache = q_2.NO_CACHE
        try {
            // Read once up front; only the inactive case of the fallback branch uses it.
            val color = target.context.resources.getColor(R.color.button_gray_outline)
            if (user != null && !a_2.g0(user.profileImage)) {
                val requestCreator = u_2.d().f(user.profileImage)
                // Memory and network caching are both disabled, so a changed profile picture shows
                // on the next call.
                requestCreator.d(networkNoCache, networkNoStore)
                requestCreator.e(memoryNoCache, memoryNoStore)
                requestCreator.f(R.drawable.img_profile_empty)
                requestCreator.g(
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
                requestCreator.d = true
                val requestBuilder = requestCreator.b
                // Throws if requestBuilder.e is already set; the catch below only prints it, and
                // the view keeps its previous image.
                if (requestBuilder.e) {
                    throw IllegalStateException("Center inside can not be used after calling centerCrop")
                }
                requestBuilder.g = true
                requestCreator.c(target, null)
            } else {
                // The fallback resource goes through the same circle transformation as a loaded
                // image.
                val requestCreator =
                    u_2.d().e(DimensionUtil.resourceUri(target.context, fallbackRes))
                requestCreator.d(networkNoCache, networkNoStore)
                requestCreator.e(memoryNoCache, memoryNoStore)
                requestCreator.g(
                    if (user!!.isActiveUser) CircleTransformation(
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
                requestCreator.c(target, null)
            }
        } catch (e: Exception) {
            // Failures are only logged, never rethrown to the caller.
            e.printStackTrace()
        }
    }

}
