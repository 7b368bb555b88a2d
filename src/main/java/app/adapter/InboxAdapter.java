/*
 * Binds a list of push inbox messages to rows inflated from BundlesBinding, and opens a message
 * through OpalInbox when its row is tapped. onCreateViewHolder stores each holder as its root
 * view's tag and registers the adapter as the click listener for every row. onBindViewHolder
 * records the bound message on the holder, so onClick can go from the tapped view to its holder
 * and then to the message that row currently shows.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.elevation.click.ProfileImageLoader;
import app.ui.binding.BundlesBinding;

import co.syvitro.opal.sdk.push.inbox.OpalInbox;
import co.syvitro.opal.sdk.push.model.InboxMessage;

import gr.selmetix.mobilebroadband.R;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * The constructor stores the caller's list itself, not a copy. The adapter makes no notify
     * calls, so whoever changes this list must notify the RecyclerView.
     */
    public ArrayList<InboxMessage> messages;
    public LayoutInflater inflater;

    public InboxAdapter(Activity activity, ArrayList<InboxMessage> messages) {
        inflater = LayoutInflater.from(activity);
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InboxViewHolder inboxViewHolder = (InboxViewHolder) holder;

        InboxMessage message = messages.get(position);

        // Unread messages get a bullet prefix: an unread "Offer" shows as "• Offer", and a read
        // one as "Offer".
        String title = message.getRead() ? message.getTitle() : "• " + message.getTitle();

        inboxViewHolder.binding.headerBinding.setTitle(title);
        // Inbox rows never show the subtitle (HeaderTitleBinding shows it in subtitleView).
        inboxViewHolder.binding.headerBinding.subtitleView.setVisibility(View.GONE);
        // Loads the message image into bundlesIcon and passes img_intro for both drawable
        // parameters.
        ProfileImageLoader.loadUrl(message.getImage(), R.drawable.img_intro, R.drawable.img_intro, inboxViewHolder.binding.bundlesIcon);
        // Recycled holders are rebound here, so this always points at the message now on screen
        // for onClick.
        inboxViewHolder.message = message;
    }

    @Override
    public void onClick(final View v) {
        // Only row roots get this listener, and each root carries its holder as the tag set in
        // onCreateViewHolder.
        InboxViewHolder inboxViewHolder = (InboxViewHolder) v.getTag();
        OpalInbox.presentInboxMessage(inboxViewHolder.message);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BundlesBinding binding = BundlesBinding.inflate(inflater, viewGroup, false);

        InboxViewHolder holder = new InboxViewHolder(binding);
        // onClick depends on this tag to find the holder.
        binding.getRoot().setTag(holder);
        holder.binding.getRoot().setOnClickListener(this);
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        InboxViewHolder viewHolder = (InboxViewHolder) holder;
        // Stops any animation still running on the row's root when it leaves the window.
        viewHolder.binding.getRoot().clearAnimation();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {
        public BundlesBinding binding;
        public InboxMessage message;

        public InboxViewHolder(BundlesBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
