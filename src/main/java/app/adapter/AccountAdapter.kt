/*
 * Shows a list of User accounts as cards in a RecyclerView, with the layout picked by an integer
 * mode. Construction may append an empty User to the given list, and onBindViewHolder turns any
 * user with a blank title into an add-account card. Each bind tags the profile image and the
 * settings button's first child with the user. It also installs a new AccountClickListener holding
 * this adapter and the bound position, which later reads selectedPosition and navigationManager
 * back from here.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.DeepLinkRouter
import app.elevation.click.ProfileImageLoader
import app.ui.binding.ItemCardBinding
import gr.selmetix.common.model.User
import gr.selmetix.mobilebroadband.R

class AccountAdapter(
        context: Context,
        val navigationManager: DeepLinkRouter,
        val data: MutableList<User>,
        private var mode: Int,
) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {

    /**
     * Row the click listener treats as selected; profile-image clicks on any other position are
     * ignored.
     */
    var selectedPosition: Int = 0
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        // modes 1000 and 1002 get an extra entry for adding an account
        if (mode == 1000 || mode == 1002) {
            // Appends to the caller's own list, so each adapter built in mode 1000 or 1002 grows
            // it by one entry.
            data.add(User())
        }
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(ItemCardBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val user = data[position]

        var subtitle = user.subtitle
        var title = user.title
        var imgRes = R.drawable.img_profile_default
        // A null or blank title marks the add-account entry: the title is replaced by the
        // add_account string, the image by img_profile_add and the subtitle by an empty string.
        if (title == null || title.isBlank()) {
            title = holder.binding.root.context.getString(R.string.add_account)
            imgRes = R.drawable.img_profile_add
            subtitle = ""
        }

        // inflate accounts card item with active icon
        if (user.isActiveUser && mode == 1000) {
            holder.binding.settingsButton.rootL.visibility = View.VISIBLE
            holder.binding.settingsButton.setActive(false)
            holder.binding.activeIcon.visibility = View.VISIBLE
        } else if (mode == 1000) {
            holder.binding.settingsButton.rootL.visibility = View.INVISIBLE
            holder.binding.activeIcon.visibility = View.GONE
        } else {
            holder.binding.settingsButton.rootL.visibility = View.GONE
            holder.binding.activeIcon.visibility = View.GONE
        }

        ProfileImageLoader.loadProfileImage(user, imgRes, holder.binding.profileImage)
        holder.binding.titleText.text = subtitle
        holder.binding.subtitleText.text = title
        holder.binding.profileImage.tag = user
        val settingsRoot = holder.binding.settingsButton.rootL
        // The settings root must have at least one child, because the click listener reads the
        // user from that child's tag.
        val settingsChild = settingsRoot.getChildAt(0)
                ?: throw IndexOutOfBoundsException("Index: 0, Size: " + settingsRoot.childCount)
        settingsChild.tag = user

        // The position is captured at bind time, so the listener keeps the index this row had when
        // it was last bound.
        holder.binding.setClickListener(AccountClickListener(this, position))
    }

    inner class AccountViewHolder(var binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root)

    inner class AccountDiffCallback(
            val oldData: List<User>,
            val newData: List<User>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldData.size

        override fun getNewListSize() = newData.size

        /**
         * Items match by User equality, while contents match only by msisdn.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldData[oldItemPosition] == newData[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldData[oldItemPosition].msisdn == newData[newItemPosition].msisdn
    }

}
