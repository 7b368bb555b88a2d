/*
 * Handles clicks on account cards, using the User stored in the clicked view's tag. A click on
 * actionB posts a DashboardEvent with code 1001 on the default EventBus. A click on profilePicIV,
 * for the selected and inactive row, either opens the walkthroughs or shows an
 * ImageTransitionDialog. For the dialog it writes the image's bitmap to a file in app storage and
 * keeps a weak reference to it on the dialog class. It then passes the file path, the view's
 * screen position and size, and the serialized user as dialog arguments.
 */
package app.adapter

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.dialog.ImageTransitionDialog
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.event.DashboardEvent
import org.greenrobot.eventbus.EventBus
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

class AccountClickListener(private val adapter: AccountAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {

        // The cast throws unless the adapter tagged the clicked view with a User.
        val user = v.tag as User

        when (v.id) {
            R.id.actionB -> EventBus.getDefault().post(DashboardEvent(1001, user))
            R.id.profilePicIV -> {
                // Acts only when this row's bound position equals adapter.selectedPosition and the
                // user is not the active one.
                if (adapter.selectedPosition != position || user.isActiveUser) return
                if (user.msisdn.isBlank()) {
                    // The argument is true when no current user is set on WApplication.
                    adapter.navigationManager.openWalkthroughs(WApplication.currentUser == null)
                } else {
                    // make animation of the image
                    // pass animation elements to dialog fragment

                    val transaction = adapter.navigationManager.fragmentManager.beginTransaction()
                    // Any fragment already under this tag is removed in the same transaction
                    // before the new dialog is shown.
                    val prev = adapter.navigationManager.fragmentManager.findFragmentByTag(DialogFragment::class.java.canonicalName)
                    if (prev != null) {
                        transaction.remove(prev)
                    }
                    val args = Bundle().apply {
                        putSerializable(User::class.java.canonicalName, user)
                    }
                    val newFragment = ImageTransitionDialog()
                    newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
                    newFragment.arguments = args

                    val imageView = v as ImageView
                    // The image must hold a BitmapDrawable; any other drawable type makes this
                    // cast throw.
                    val bitmap = (imageView.drawable as BitmapDrawable).bitmap

                    val mContext = v.getContext()
                    var filePath: String? = null
                    if (bitmap != null) {
                        val dir = mContext.filesDir.absolutePath + "/activity_transition/"
                        File(dir).mkdirs()

                        val file = File(dir, "activity_transition_image.png")
                        filePath = file.absolutePath
                        var out: BufferedOutputStream? = null
                        try {
                            // The file is deleted and recreated on every click, so it holds only
                            // the latest image. If writing fails, filePath is still set and the
                            // dialog still receives it.
                            if (file.exists()) {
                                file.delete()
                            }
                            file.createNewFile()
                            out = BufferedOutputStream(FileOutputStream(file))
                            // stored as JPEG although the file name ends in .png
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
                        } catch (e: FileNotFoundException) {
                        } catch (e: IOException) {
                        } finally {
                            try {
                                out?.close()
                            } catch (exi: Exception) {
                            }
                        }

                        // The dialog can also take the bitmap from this static weak reference,
                        // which the collector may clear.
                        ImageTransitionDialog.bitmapCache = WeakReference(bitmap)
                    }

                    var location = IntArray(2)
                    // Fills location with the view's left and top screen coordinates, in pixels.
                    imageView.getLocationOnScreen(location)

                    val prefix = mContext.packageName

                    val args2 = Bundle()
                    if (filePath != null) {
                        // Every key is prefixed with the package name, for example
                        // "<package>.left".
                        args2.putString(prefix + ".imageFilePath", filePath)
                    }
                    args2.putInt(prefix + ".left", location[0])
                    args2.putInt(prefix + ".top", location[1])
                    args2.putInt(prefix + ".width", v.measuredWidth)
                    args2.putInt(prefix + ".height", v.measuredHeight);

                    // Replaces the user-only bundle set earlier, then merges the user back in, so
                    // the dialog gets both the transition values and the user.
                    newFragment.arguments = args2;
                    newFragment.requireArguments().putAll(args);

                    transaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out, android.R.anim.fade_in,
                            android.R.anim.fade_out)

                    // The dialog is shown under its own canonical class name, while the lookup
                    // above searches under DialogFragment's name.
                    newFragment.show(transaction, ImageTransitionDialog::class.java.canonicalName);
                }
            }
        }
    }
}
