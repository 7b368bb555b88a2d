/*
 * Shows one of several message or confirmation dialogs, chosen by an integer type, and turns its
 * button and back presses into navigation, logout, a language switch or a phone dial. The
 * companion show method puts the type into the arguments bundle and adds the fragment. onCreate
 * then reads the type and deserializes the matching payload. onCreateView fills in the texts and
 * stamps a String action tag on each button root, and onClick branches on those tags rather than
 * on the type. The navigator is built in onAttach, and most actions dereference it, so they depend
 * on attachment having happened first.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import app.deeplink.DeepLinkRouter
import app.di.AppGraph
import app.network.ApiService
import app.ui.binding.ActionDialogBinding
import app.util.AppUtils
import app.viewmodel.SessionViewModel
import com.squareup.picasso.Picasso
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.Dial
import gr.selmetix.common.model.GenericResponse
import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel
import gr.selmetix.mobilebroadband.R
import gr.selmetix.mobilebroadband.activity.BaseActivity
import gr.selmetix.mobilebroadband.activity.MainActivity
import gr.selmetix.mobilebroadband.event.HomeEvent
import gr.selmetix.mobilebroadband.event.RetryEvent
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class ActionDialogFragment : LegacyFragment(), View.OnClickListener {

    /**
     * Fetched from the application graph in the init block, so it is set at construction, before
     * any lifecycle callback runs.
     */
    private lateinit var service: ApiService
    var binding: ActionDialogBinding? = null
    /**
     * Holds a GenericResponse for types 4, 5 and 14, or a Dial for type 20; assigned in onCreate.
     */
    var model: WModel? = null
    /**
     * Filled only for types 13, 16, 17, 18, 23 and 24, from the arguments bundle.
     */
    var error: WError? = null
    /**
     * Stays 0 when no EXTRA_TYPE argument exists; no branch in onCreateView matches 0, so the
     * layout keeps its inflated defaults.
     */
    var dialogType: Int = 0
    /**
     * Rebuilt on every attach from the host activity and its fragment manager; the button and back
     * actions dereference it with !!.
     */
    var navigator: DeepLinkRouter? = null
    private val viewModel: SessionViewModel by activityViewModels()

    /**
     * Runs whenever the object is constructed, including when the framework re-creates the
     * fragment, so the graph must already exist on WApplication.
     */
    init {
        val applicationGraph = WApplication.applicationComponent
        service = applicationGraph.serviceProvider.get()
        applicationGraph.userHelperProvider.get()
    }

    /**
     * Dismisses, routes home, then posts a HomeEvent carrying the dashboard action id so
     * subscribers can select that destination.
     */
    fun navigateHome() {
        dismiss()
        navigator!!.goHome()
        EventBus.getDefault().post(HomeEvent(R.id.action_dashboard))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        navigator = DeepLinkRouter(activity, fragmentManager!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.noB -> {
                dismiss()
                // The no button always dismisses first. Tag "9" posts a RetryEvent with the
                // current type, tag "18" routes home, and any other tag (the "7" set for types 19
                // and 20) only closes the dialog.
                when (binding!!.noButton.root.tag as String) {
                    "9" -> {
                        EventBus.getDefault().post(RetryEvent(dialogType))
                    }
                    "18" -> {
                        navigator!!.goHome()
                    }
                }
            }
            R.id.yesB -> {
                // Set before branching, so any later back press on this dialog skips the custom
                // handling in onCreateDialog.
                binding!!.loggedIn = true
                when (binding!!.yesButton.root.tag as String) {
                    "4", "6" -> navigateHome()
                    "7" -> {
                        if (dialogType == 14) {
                            dismiss()
                            navigator!!.openLogin(true)
                        } else {
                            dismiss()
                        }
                    }
                    "10" -> {
                        // Types 16 and 18 log the session out, then reopen login prefilled with
                        // the error's encrypted msisdn; type 23 restarts MainActivity with 0. All
                        // three then dismiss.
                        when (dialogType) {
                            16, 18 -> {
                                viewModel.logout(navigator!!)
                                navigator!!.openLoginWithMsisdn(logout = false, msisdn = error!!.encryptedMsisdn)
                            }
                            23 -> {
                                DeepLinkRouter.startMainActivity(activity, 0)
                            }
                        }
                        dismiss()
                    }
                    "19" -> {
                        val params = HashMap<String, String>()
                        // Toggles the stored language between "1" and "2" (for example "1" becomes
                        // "2"), then finishes the activity and starts a fresh MainActivity so
                        // screens are rebuilt in the new language.
                        if ("1" == AppUtils.getCurrentLanguage(activity!!)) {
                            AppUtils.saveLanguage(activity!!, "2")
                            params["Language"] = "en"
                        } else {
                            AppUtils.saveLanguage(activity!!, "1")
                            params["Language"] = "el"
                        }

                        requireActivity().finish()
                        val intent = Intent(activity, MainActivity::class.java)
                        startActivity(intent)
                    }
                    "20" -> {
                        dismiss()
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + (model as Dial).telephone)
                        startActivity(intent)
                    }
                    else -> {
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, or no EXTRA_TYPE key, dialogType stays 0 and both model and error
        // stay null.
        arguments?.let {
            if (it.containsKey("EXTRA_TYPE")) {
                dialogType = it.getInt("EXTRA_TYPE")
                // Each payload is stored under its class's canonical name. Types 19, 26 and 27
                // carry no payload and are read only by type.
                when (dialogType) {
                    4, 5, 14 -> {
                        model = it.getSerializable(GenericResponse::class.java.canonicalName) as GenericResponse?
                    }
                    13, 16, 17, 18, 23, 24 -> {
                        error = it.getSerializable(WError::class.java.canonicalName) as WError?
                    }
                    20 -> {
                        model = it.getSerializable(Dial::class.java.canonicalName) as Dial?
                    }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the theme given by setStyle in the companion show method; only the back key
        // behaviour is customised here.
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // Runs only while the binding's loggedIn flag is not true. Type 16 passes the
                // msisdn but 18 passes null; 23 restarts MainActivity without dismissing; unlisted
                // types get the default back behaviour.
                if (!binding!!.loggedIn) {
                    when (dialogType) {
                        16 -> {
                            viewModel.logout(navigator!!)
                            navigator!!.openLoginWithMsisdn(logout = false, msisdn = error!!.encryptedMsisdn)
                            dismiss()
                        }
                        18 -> {
                            viewModel.logout(navigator!!)
                            navigator!!.openLoginWithMsisdn(logout = false, msisdn = null)
                            dismiss()
                        }
                        23 -> {
                            DeepLinkRouter.startMainActivity(activity, 0)
                        }
                        14 -> {
                            dismiss()
                            navigator!!.openLogin(true)
                        }
                        26 -> {
                            dismiss()
                            navigateHome()
                        }
                        4 -> {
                            navigateHome()
                        }
                        else -> {
                            super.onBackPressed()
                        }
                    }
                }
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With outside touches ignored, only the buttons or the back key can close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        binding = ActionDialogBinding.inflate(inflater, container, false, null)
        binding!!.clickListener = this

        // The tag on each button's root selects the action taken in onClick
        when (dialogType) {
            // Types 16, 18 and 23 get identical layouts; they differ only in what onClick and the
            // back handler do for each type.
            16, 18 -> {
                binding!!.yesButton.root.tag = "10"
                binding!!.titleView.text = error!!.getMessage(requireContext())
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.login)

            }
            23 -> {
                binding!!.yesButton.root.tag = "10"
                binding!!.titleView.text = error!!.getMessage(requireContext())
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.login)
            }
            13 -> {
                binding!!.yesButton.root.tag = "7"
                binding!!.titleView.text = error!!.getMessage(requireContext())
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.close)
            }
            24 -> {
                binding!!.yesButton.root.tag = "7"
                binding!!.titleView.text = error!!.getMessage(requireContext())
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.ok)
            }
            // Tag "6" makes the yes button run navigateHome, whereas types 5 and 14 below get "7"
            // and only close (type 14 also opens login).
            4 -> {
                binding!!.yesButton.root.tag = "6"
                binding!!.titleView.text = model!!.successMessage
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.ok)
            }
            5, 14 -> {
                binding!!.yesButton.root.tag = "7"
                binding!!.titleView.text = model!!.successMessage
                binding!!.noButton.root.visibility = View.GONE
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.text = getString(R.string.ok)
            }
            // Any Picasso failure is swallowed, leaving the logo as inflated. Both buttons are
            // tagged here, so yes switches language and no just dismisses.
            19 -> {
                val logo = binding!!.logo
                try {
                    Picasso.get().load(R.drawable.img_intro).fit().centerCrop().noFade().into(logo, null)
                } catch (ignored: Exception) {
                }

                binding!!.titleView.text = getText(R.string.settings_change_language)
                binding!!.subtitleView.setText(R.string.settings_change_language_confirmation)
                binding!!.yesButton.text = getString(R.string.ok)
                binding!!.noButton.text = getString(R.string.cancel)
                binding!!.yesButton.root.tag = "19"
                binding!!.noButton.root.tag = "7"
            }
            // The title is blanked and the Dial message goes in the subtitle; yes dials the Dial's
            // telephone, no closes.
            20 -> {
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.titleView.text = ""
                binding!!.subtitleView.text = (model as Dial).message
                binding!!.yesButton.root.tag = "20"
                binding!!.noButton.root.tag = "7"
                binding!!.yesButton.text = getString(R.string.call)
                binding!!.noButton.text = getString(R.string.cancel)
            }
            // Shares tag "6" with type 4, so closing this notice also routes home.
            26 -> {
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.root.tag = "6"
                binding!!.titleView.text = getString(R.string.speed_test_test_notification_title)
                binding!!.subtitleView.text = getString(R.string.speed_test_test_start_info)
                binding!!.noButton.root.visibility = View.GONE
                binding!!.yesButton.text = getString(R.string.close)
            }
            27 -> {
                binding!!.logo.setImageResource(R.drawable.img_intro)
                binding!!.yesButton.root.tag = "7"
                binding!!.titleView.text = getString(R.string.speed_test_test_notification_title)
                binding!!.subtitleView.text = getString(R.string.error_speed_test_in_progress)
                binding!!.noButton.root.visibility = View.GONE
                binding!!.yesButton.text = getString(R.string.close)
            }
            else -> {
            }
        }

        // Types 16 and 18 show the user's short title, others the full title; without a current
        // user the field keeps its inflated text.
        val user = WApplication.currentUser
        user?.let {
            binding!!.userInfoView.text = if (dialogType == 16 || dialogType == 18)
                it.title
            else
                it.fullTitle
        }

        return binding!!.root
    }

    /**
     * Adds through a plain transaction. An IllegalStateException, which commit throws after the
     * host has saved its state, is swallowed, so the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: IllegalStateException) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * A null context does nothing; otherwise it must be a BaseActivity, or the cast throws.
         * The caller's bundle is modified in place with EXTRA_TYPE. DialogFragment.show with a
         * transaction adds and commits it, applying the fade animations.
         */
        @JvmStatic
        fun show(context: Context?, bundle: Bundle, dialogType: Int) {
            context?.let {
                bundle.putInt("EXTRA_TYPE", dialogType)
                val newFragment = ActionDialogFragment()
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
                newFragment.arguments = bundle
                val ftr = (it as BaseActivity).supportFragmentManager.beginTransaction()
                ftr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                newFragment.show(ftr, ActionDialogFragment::class.java.canonicalName)
            }
        }
    }
}
