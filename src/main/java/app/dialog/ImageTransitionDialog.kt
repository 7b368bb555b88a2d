/*
 * onCreateView builds the enlarged picture and its growth animation. chooseAccount ends the dialog
 * and runs either when the animation ends or on a tap. The start geometry and the fallback file
 * path come from the arguments. The bitmap comes from the static bitmapCache, so it has to be set
 * before the dialog is shown, and because it is held only weakly it can already be gone.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.elevation.click.ProfileImageLoader
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.event.DashboardEvent
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * Shows an account's picture enlarged, growing out of the place it had in the list. Its arguments
 * are the User (under User's canonical name) and, under the package name plus ".left", ".top",
 * ".width", ".height" and ".imageFilePath", the picture's place on screen and the file it was
 * saved to; the picture itself is taken from bitmapCache while it is still held. Once the picture
 * has grown (or on a tap) that User becomes the current one, the dialog closes and the dashboard
 * loads the account (DashboardEvent 1006).
 */
class ImageTransitionDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // An alpha of 200 out of 255 dims the screen behind the picture to roughly 78% black.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.argb(200, 0, 0, 0)))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val prefix = context.packageName
        val imageView = ImageView(context)
        // At full width, FIT_CENTER with adjustViewBounds makes the view's height follow the
        // picture's aspect ratio, so the laid-out view is the target size that the start scale is
        // measured against.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.adjustViewBounds = true

        val path = args.getString("$prefix.imageFilePath")
        // A cleared or recycled cached bitmap falls back to decoding the saved file; a null path
        // or an unreadable file leaves bitmap null.
        val bitmap = bitmapCache?.get()?.takeIf { !it.isRecycled } ?: path?.let { BitmapFactory.decodeFile(it) }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
        } else {
            // With no bitmap at all, ProfileImageLoader fills the view, with the default profile
            // drawable as its fallback; the User here may be null.
            ProfileImageLoader.loadProfileImage(args.getSerializable(User::class.java.canonicalName) as User?,
                R.drawable.img_profile_default, imageView)
        }

        val root = FrameLayout(context)
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A tap cancels the growth, whose end would choose the account a second time.
        val tap = View.OnClickListener { imageView.animate().cancel(); chooseAccount() }
        root.setOnClickListener(tap)
        imageView.setOnClickListener(tap)

        // getInt gives 0 for a missing key, so absent geometry turns the animation off below.
        val left = args.getInt("$prefix.left")
        val top = args.getInt("$prefix.top")
        val width = args.getInt("$prefix.width")
        val height = args.getInt("$prefix.height")
        imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                // The listener is removed first so the start position is applied once; a later
                // layout pass would otherwise snap the picture back and restart the growth.
                v.removeOnLayoutChangeListener(this)
                // With no start width, or a view not yet measured (which would divide by zero),
                // the picture simply appears at full size and only a tap chooses the account.
                if (width <= 0 || v.width == 0 || v.height == 0) return
                // Start over the picture in the list, then grow to the full size.
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                // The pivot is at the top-left corner, so scale and translation both act on that
                // corner. Example: the list picture is 200×200 at screen (40, 600) and the view is
                // 1000×1000 at (0, 400). That gives a scale of 0.2 and a translation of (40, 200),
                // which lays the shrunken view exactly over the list picture.
                v.pivotX = 0f
                v.pivotY = 0f
                v.scaleX = width.toFloat() / v.width
                v.scaleY = height.toFloat() / v.height
                v.translationX = (left - location[0]).toFloat()
                v.translationY = (top - location[1]).toFloat()
                v.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300)
                    .withEndAction { chooseAccount() }.start()
            }
        })
        return root
    }

    /** Makes the shown User the current one, as MainActivity.applyUser does, and has the dashboard load it. */
    private fun chooseAccount() {
        val user = requireArguments().getSerializable(User::class.java.canonicalName) as User
        // The current user is set before the event is posted, so anything that reads
        // WApplication.currentUser when the event arrives already gets this user.
        WApplication.currentUser = user
        WApplication.applicationComponent.userHelperProvider.get().saveUser(user, true)
        // The dialog closes before the event goes out, so the dashboard handles 1006 with the
        // dialog already dismissed.
        dismiss()
        EventBus.getDefault().post(DashboardEvent(1006, user))
    }

    companion object {
        /** The picture that was tapped, set by AccountClickListener before it shows the dialog. */
        @JvmStatic
        var bitmapCache: WeakReference<Bitmap>? = null
    }
}
