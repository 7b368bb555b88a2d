/*
 * Shows a list of users as RecyclerView rows, each inflated from a data-binding layout and filled
 * in onBindViewHolder. A user with a blank userName becomes an "add account" row, with an empty
 * subtitle, a localized title and the add icon as its placeholder. Each row is tagged so that code
 * holding the row view can reach the image view and, through it, the User.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.elevation.click.ProfileImageLoader
import app.ui.binding.AccountLoginBinding
import androidx.fragment.app.FragmentManager
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R

class AccountsAdapter(context: Activity, listener: FragmentManager?, private var users: List<User>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity = context
    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only ever creates AccountViewHolder.
        val vh = holder as AccountViewHolder
        val binding = vh.binding


        val user = users[position]
        var username = user.subtitle
        var title = user.title

        var placeholder = R.drawable.img_profile_default

        // An entry without a user name is shown as the "add account" item
        if (user.userName.isBlank()) {
            username = ""
            title = binding.root.context.getString(R.string.add_account)
            placeholder = R.drawable.img_profile_add
        }

        // The placeholder is chosen before this call, so add-account rows show the add icon.
        ProfileImageLoader.loadProfileImage(user, placeholder ,binding.profilePicIV)

        binding.apply {
            msisdnTV.text = username
            usernameTV.text = title
            profilePicIV.tag = user
            root.tag = profilePicIV
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val binding = DataBindingUtil.inflate<AccountLoginBinding>(
            inflater, R.layout.f_account_login, parent, false
        )

        return AccountViewHolder(binding)

    }

    override fun getItemCount(): Int {
        return users.size
    }


    inner class AccountViewHolder (var binding: AccountLoginBinding) : RecyclerView.ViewHolder(
        binding.root
    )
}
