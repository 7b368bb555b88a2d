/*
 * Lists open-source libraries, with name, license text and URL per row, and hands taps to a
 * DeepLinkRouter. bind stores the license URL as the root layout's tag and the project URL as the
 * URL text's tag, so onClick only reads the tag of whatever view was tapped. lastAnimatedPosition
 * is shared across binds, so each position slides up only the first time it reaches the screen.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.DeepLinkRouter;
import app.ui.binding.ItemBinding;

import gr.selmetix.common.model.Library;
import gr.selmetix.mobilebroadband.R;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public ArrayList<Library> libraries;
    public LayoutInflater inflater;
    public Context context;
    public DeepLinkRouter listener;
    /**
     * This is the highest position animated so far. It starts at -1 so that position 0 also
     * animates.
     */
    public int lastAnimatedPosition = -1;

    public LicenseAdapter(DeepLinkRouter listener, Context context, ArrayList<Library> libraries) {
        inflater = LayoutInflater.from(context);
        this.libraries = libraries;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return libraries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LicenseViewHolder licenseViewHolder = (LicenseViewHolder) holder;
        Library library = libraries.get(position);
        licenseViewHolder.bind(library);
        View itemView = licenseViewHolder.binding.getRoot();
        // For example, a first screen binds positions 0 to 5 and animates each one. Scrolling back
        // to position 3 later plays nothing, because 3 is not above 5.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
            // The offset is in milliseconds: position 0 starts after 30 ms and position 4 after 34
            // ms.
            animation.setStartOffset(position + 30);
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;

        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable view carries its URL as a tag, which bind() sets.
        String url = (String) v.getTag();
        // Taps on any other view id are ignored. Both handled ids pass the view's tag URL and a
        // null second argument.
        switch (v.getId()) {

            case R.id.licenceL:
            case R.id.urlTV:
                listener.handleLink(url, null);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBinding binding = ItemBinding.inflate(inflater, parent, false);
        LicenseViewHolder holder = new LicenseViewHolder(binding);
        // Every row's binding gets this same adapter as its click listener, so onClick tells views
        // apart by id.
        binding.setClickListener(this);
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        LicenseViewHolder viewHolder = (LicenseViewHolder) holder;
        // Clears a slide-in that is still running when a row detaches. lastAnimatedPosition keeps
        // it from replaying.
        viewHolder.binding.getRoot().clearAnimation();
    }

    public class LicenseViewHolder extends RecyclerView.ViewHolder {
        public ItemBinding binding;

        public LicenseViewHolder(ItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The tags set here are what onClick reads, so a row must be bound before its clicks carry
         * a URL.
         */
        public void bind(Library license) {
            binding.setLabel(license.name);
            binding.licenseText.setText(license.license);
            binding.urlText.setText(license.url);
            binding.rootLayout.setTag(license.licenseUrl);
            binding.urlText.setTag(license.url);
        }
    }
}
