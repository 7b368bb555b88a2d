/*
 * Shows the push inbox as a list. onActivityCreated sets up the recycler view and toolbar, shows
 * loading and subscribes to OpalInbox, which reports through onInboxUpdate until onDestroy
 * unsubscribes. A non-empty update is wrapped in an Inbox model and passed to onDataReceived,
 * which builds the adapter on the first delivery and later swaps its list; an empty list shows the
 * inbox no-data error, and an update error shows an error with no exception. handleErrorType
 * retries by showing loading and asking OpalInbox to refresh; onCleanup drops the adapter.
 */
package app.speedtest.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.syvitro.opal.sdk.model.error.OpalError;
import co.syvitro.opal.sdk.push.inbox.OpalInbox;
import co.syvitro.opal.sdk.push.inbox.OpalInboxObserver;
import co.syvitro.opal.sdk.push.model.InboxMessage;

import app.adapter.InboxAdapter;
import app.ui.binding.InboxBinding;
import app.elevation.click.DimensionUtil;
import app.elevation.click.SlideInUpItemAnimator;
import gr.selmetix.common.model.Inbox;
import gr.selmetix.common.model.WModel;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.util.NoDataException;
import gr.selmetix.mobilebroadband.util.helper.ListLayoutManager;

import java.util.ArrayList;

public class InboxFragment extends BaseFragment implements OpalInboxObserver
{


    public InboxBinding inboxBinding;
    public InboxAdapter inboxAdapter;

    @Override
    public void handleErrorType(int errorType) {
        showLoading();
        OpalInbox.refresh();
    }

    @Override
    public void onDataReceived(WModel data) {

        super.onDataReceived(data);
        // The data must be an Inbox, since the cast throws ClassCastException for any other
        // WModel.
        ArrayList<InboxMessage> messages = ((Inbox) data).getInbox();
        // The view's first delivery builds the adapter, and later ones replace its list. With no
        // adapter and no activity the data is dropped.
        if (this.inboxAdapter == null && getActivity() != null) {
            this.inboxAdapter = new InboxAdapter(getActivity(), messages);
                try {
                    // The item animator gets the view height less 140 converted by
                    // DimensionUtil.dpToPx; any exception, such as a null view, is swallowed so
                    // the list still receives its adapter below.
                    int height = getView().getHeight() - DimensionUtil.dpToPx(getResources(), 140);

                    inboxBinding.recyclerView.setItemAnimator(new SlideInUpItemAnimator(height));
                } catch (Exception e) {
                }
              inboxBinding.recyclerView.setAdapter(this.inboxAdapter);
                // Reports every message as inserted at positions 0 to size minus 1, so the item
                // animator runs an add animation for each row.
                this.inboxAdapter.notifyItemRangeInserted(0, messages.size());
            return;
        }else{

            if (inboxAdapter != null) {
                 // Replaces the adapter's list field directly and redraws all rows, without
                 // per-item insert animations.
                 inboxAdapter.messages = messages;
                 inboxAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        screenName = "Inbox";


        super.onActivityCreated(savedInstanceState);

        // Rows stack top to bottom through the custom ListLayoutManager set on the recycler view.
        LinearLayoutManager llm = new ListLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        inboxBinding.recyclerView.setLayoutManager(llm);
        inboxBinding.toolbarLayout.toolbar.setNavigationIcon(gr.selmetix.mobilebroadband.R.drawable.btn_back);
        inboxBinding.toolbarLayout.setTitle(getString(gr.selmetix.mobilebroadband.R.string.inbox));
        // set backClickListener
        inboxBinding.toolbarLayout.toolbar.setNavigationOnClickListener(new InboxBackClickListener(this));



        showLoading();
        // Subscribing after the view is set up means the first callback finds the list and toolbar
        // ready.
        OpalInbox.subscribeForInbox(this);



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inboxBinding = DataBindingUtil.inflate(inflater, R.layout.f_inbox, container, false);

        return inboxBinding.getRoot();
    }

    @Override
    public void onCleanup() {
        // The adapter belongs to this view's list: a rebuilt view builds its own on the next delivery.
        this.inboxAdapter = null;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the base class is destroyed, so no further updates reach this
        // fragment.
        OpalInbox.unsubscribe(this);
        super.onDestroy();

    }

    @Override
    public void onInboxUpdate(ArrayList<InboxMessage> messages, long unreadCount, OpalError opalError) {
       // While another screen is above, there is no view to show an update in; the rebuilt view
       // subscribes again in onActivityCreated and gets the inbox then.
       if (getView() == null) {
           return;
       }
       if(opalError == null){
           // An empty list with no error counts as no data; exceptions from building or showing
           // that error are swallowed.
           if (messages.size() == 0){
               try {
                   showError(NoDataException.create(NoDataException.TYPE_INBOX));
               } catch (Exception e) {
               }
              } else {

               onDataReceived(new Inbox(messages));
           }
       }else{ // inbox returned an error

             try {
                 // Passes null rather than a specific exception, and ignores any exception that
                 // showing the error raises.
                 showError(null);
             } catch (Exception e) {
             }
       }

    }
}
