/*
 * Resolves Android data-binding requests for the app: it turns a layout resource id plus the tag
 * on an inflated root view into a concrete ViewDataBinding, and turns binding-variable ids into
 * their names. A request flows from the layout id through layoutIds to an internal index, which
 * picks a case in getDataBinder. That case compares the view's tag with the exact string expected
 * for the layout before constructing the binding. LayoutTagLookup serves the reverse path, from
 * tag string to layout id, and BrIdStrings backs convertBrIdToString. All three tables are static
 * and filled in class initializers, so they are populated before any method here runs, and the
 * methods only read them.
 */
package gr.selmetix.mobilebroadband;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.AboutActivityBinding;
import app.ui.binding.AccountBinding;
import app.ui.binding.AccountLoginBindingImpl;
import app.ui.binding.AccountPickerBinding;
import app.ui.binding.AccountSettingsBindingImpl;
import app.ui.binding.AccountSwitchBinding;
import app.ui.binding.ActionRowBinding;
import app.ui.binding.BsMapBinding;
import app.ui.binding.ButtonBinding;
import app.ui.binding.CommunicationSettingsBinding;
import app.ui.binding.DashboardBindingImpl;
import app.ui.binding.ActionDialogBindingImpl;
import app.ui.binding.ErrorBinding;
import app.ui.binding.GenericInfoBinding;
import app.ui.binding.HeaderTitleBindingImpl;
import app.ui.binding.HomeBindingImpl;
import app.ui.binding.IDashboardBinding;
import app.ui.binding.InboxBindingImpl;
import app.ui.binding.ITestRunBinding;
import app.ui.binding.ItemBannerBinding;
import app.ui.binding.LicenceBinding;
import app.ui.binding.LoginBindingImpl;
import app.ui.binding.LStoresBinding;
import app.ui.binding.BundlesBindingImpl;
import app.ui.binding.ProfileItemBinding;
import app.ui.binding.RecyclerBindingImpl;
import app.ui.binding.RefreshBinding;
import app.ui.binding.SeparatorBindingImpl;
import app.ui.binding.SpeedMapBinding;
import app.ui.binding.SpeedMapHmsBinding;
import app.ui.binding.SpeedTestDeviceCheckBinding;
import app.ui.binding.SpeedTestScheduleBinding;
import app.ui.binding.SpeedTestTermsBinding;
import app.ui.binding.StatusTileInfoBinding;
import app.ui.binding.StatusTileInfoHdpiBinding;
import app.ui.binding.StoresBindingImpl;
import app.ui.binding.StoresMapBindingImpl;
import app.ui.binding.TbButtonBinding;
import app.ui.binding.TitledToolbarBinding;
import app.ui.binding.TitleBindingImpl;
import app.ui.binding.WalkthroughsBinding;
import app.ui.binding.WebViewBindingImpl;

import shared.text.builder.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance fields; each override reads only the static tables or creates new objects, so
 * separate instances behave alike.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    // Maps generated layout resource ids to the internal indices used by getDataBinder
    public static final SparseIntArray layoutIds = new SparseIntArray(41);

    static {
        // Internal indices run from 1 to 41 with no gaps, in alphabetical order of layout name,
        // and each must equal a case label in getDataBinder. Index 0 is never assigned because
        // SparseIntArray.get returns 0 for a missing key, and getDataBinder reads 0 as "not one of
        // ours". Adding a layout therefore takes a put here, a matching case in the switch, and a
        // tag entry in LayoutTagLookup, or lookups will silently return null or 0.
        layoutIds.put(R.layout.bs_map, 1);
        layoutIds.put(R.layout.f_about, 2);
        layoutIds.put(R.layout.f_account, 3);
        layoutIds.put(R.layout.f_account_login, 4);
        layoutIds.put(R.layout.f_account_switch, 5);
        layoutIds.put(R.layout.f_communication_settings, 6);
        layoutIds.put(R.layout.f_dashboard, 7);
        layoutIds.put(R.layout.f_dialog, 8);
        layoutIds.put(R.layout.f_generic_info, 9);
        layoutIds.put(R.layout.f_home, 10);
        layoutIds.put(R.layout.f_inbox, 11);
        layoutIds.put(R.layout.f_login, 12);
        layoutIds.put(R.layout.f_recyclerview, 13);
        layoutIds.put(R.layout.f_speed_map, 14);
        layoutIds.put(R.layout.f_speed_map_hms, 15);
        layoutIds.put(R.layout.f_speed_test_device_check, 16);
        layoutIds.put(R.layout.f_speed_test_schedule, 17);
        layoutIds.put(R.layout.f_speed_test_terms, 18);
        layoutIds.put(R.layout.f_stores, 19);
        layoutIds.put(R.layout.f_stores_hms, 20);
        layoutIds.put(R.layout.f_walkthrough, 21);
        layoutIds.put(R.layout.f_walkthroughs, 22);
        layoutIds.put(R.layout.f_webview, 23);
        layoutIds.put(R.layout.i_dashboard, 24);
        layoutIds.put(R.layout.i_inbox, 25);
        layoutIds.put(R.layout.i_library, 26);
        layoutIds.put(R.layout.i_test_run, 27);
        layoutIds.put(R.layout.l_about, 28);
        layoutIds.put(R.layout.l_account_picker, 29);
        layoutIds.put(R.layout.l_account_settings, 30);
        layoutIds.put(R.layout.l_button, 31);
        layoutIds.put(R.layout.l_error, 32);
        layoutIds.put(R.layout.l_settings, 33);
        layoutIds.put(R.layout.l_status_tile_info, 34);
        layoutIds.put(R.layout.l_stores, 35);
        layoutIds.put(R.layout.l_terms_item, 36);
        layoutIds.put(R.layout.l_toolbar, 37);
        layoutIds.put(R.layout.v_header_title, 38);
        layoutIds.put(R.layout.v_refresh, 39);
        layoutIds.put(R.layout.v_tbbutton, 40);
        // The capacity of 41 given to the constructor equals the number of puts, so the array is
        // sized to hold every entry without growing.
        layoutIds.put(R.layout.v_tile, 41);
    }

    /**
     * Reverse table for binding-variable ids: the key is the numeric id a binding uses for a
     * variable and the value is that variable's name, read by convertBrIdToString.
     */
    public static class BrIdStrings {
        /**
         * The capacity of 43 matches the keys 0 through 42 filled below.
         */
        public static final SparseArray<String> brIdToName = new SparseArray<>(43);

        static {
            // Id 0 maps to "_all"; the remaining names follow alphabetically from 1 to 42 with no
            // gaps. An id outside that range has no name.
            brIdToName.put(0, "_all");
            brIdToName.put(1, "accountsCount");
            brIdToName.put(2, "completed");
            brIdToName.put(3, "data");
            brIdToName.put(4, "disabled");
            brIdToName.put(5, "enabled");
            brIdToName.put(6, "error");
            brIdToName.put(7, "icon");
            brIdToName.put(8, "image");
            brIdToName.put(9, "image1");
            brIdToName.put(10, "image2");
            brIdToName.put(11, "image3");
            brIdToName.put(12, "inboxUnread");
            brIdToName.put(13, "item");
            brIdToName.put(14, "langImage");
            brIdToName.put(15, "loading");
            brIdToName.put(16, "location");
            brIdToName.put(17, "locationPermission");
            brIdToName.put(18, "message");
            brIdToName.put(19, "mode");
            brIdToName.put(20, "myLocation");
            brIdToName.put(21, "network");
            brIdToName.put(22, "networkTechnology");
            brIdToName.put(23, "onClickListener");
            brIdToName.put(24, "operator");
            brIdToName.put(25, "pending");
            brIdToName.put(26, "phoneStatePermission");
            brIdToName.put(27, "showSettings");
            brIdToName.put(28, "speedTests");
            brIdToName.put(29, "status");
            brIdToName.put(30, "subtitle");
            brIdToName.put(31, "subtitle1");
            brIdToName.put(32, "subtitle2");
            brIdToName.put(33, "subtitle3");
            brIdToName.put(34, "tag");
            brIdToName.put(35, "technology");
            brIdToName.put(36, "title");
            brIdToName.put(37, "title1");
            brIdToName.put(38, "title2");
            brIdToName.put(39, "title3");
            brIdToName.put(40, "type");
            brIdToName.put(41, "user");
            brIdToName.put(42, "wifi");
        }

    }

    /**
     * Maps the tag string carried by an inflated root view back to its layout resource id, and is
     * read by getLayoutId. Keys take the form "<resource folder>/<layout name>_0", which are the
     * same literals the cases in getDataBinder compare against, so the two must be kept in step.
     */
    public static class LayoutTagLookup {
        /**
         * Holds 42 keys for 41 layouts, because one layout is registered under two folder tags.
         */
        public static final HashMap<String, Integer> tagToLayoutId = new HashMap<>(42);

        static {
            // Each layout has exactly one key except l_status_tile_info, which gets both a
            // default-folder and an hdpi-folder key.
            tagToLayoutId.put("layout/bs_map_0", R.layout.bs_map);
            tagToLayoutId.put("layout/f_about_0", R.layout.f_about);
            tagToLayoutId.put("layout/f_account_0", R.layout.f_account);
            tagToLayoutId.put("layout/f_account_login_0", R.layout.f_account_login);
            tagToLayoutId.put("layout/f_account_switch_0", R.layout.f_account_switch);
            tagToLayoutId.put("layout/f_communication_settings_0", R.layout.f_communication_settings);
            tagToLayoutId.put("layout/f_dashboard_0", R.layout.f_dashboard);
            tagToLayoutId.put("layout/f_dialog_0", R.layout.f_dialog);
            tagToLayoutId.put("layout/f_generic_info_0", R.layout.f_generic_info);
            tagToLayoutId.put("layout/f_home_0", R.layout.f_home);
            tagToLayoutId.put("layout/f_inbox_0", R.layout.f_inbox);
            tagToLayoutId.put("layout/f_login_0", R.layout.f_login);
            tagToLayoutId.put("layout/f_recyclerview_0", R.layout.f_recyclerview);
            tagToLayoutId.put("layout/f_speed_map_0", R.layout.f_speed_map);
            tagToLayoutId.put("layout/f_speed_map_hms_0", R.layout.f_speed_map_hms);
            tagToLayoutId.put("layout/f_speed_test_device_check_0", R.layout.f_speed_test_device_check);
            tagToLayoutId.put("layout/f_speed_test_schedule_0", R.layout.f_speed_test_schedule);
            tagToLayoutId.put("layout/f_speed_test_terms_0", R.layout.f_speed_test_terms);
            tagToLayoutId.put("layout/f_stores_0", R.layout.f_stores);
            tagToLayoutId.put("layout/f_stores_hms_0", R.layout.f_stores_hms);
            tagToLayoutId.put("layout/f_walkthrough_0", R.layout.f_walkthrough);
            tagToLayoutId.put("layout/f_walkthroughs_0", R.layout.f_walkthroughs);
            tagToLayoutId.put("layout/f_webview_0", R.layout.f_webview);
            tagToLayoutId.put("layout/i_dashboard_0", R.layout.i_dashboard);
            tagToLayoutId.put("layout/i_inbox_0", R.layout.i_inbox);
            tagToLayoutId.put("layout/i_library_0", R.layout.i_library);
            tagToLayoutId.put("layout/i_test_run_0", R.layout.i_test_run);
            tagToLayoutId.put("layout/l_about_0", R.layout.l_about);
            tagToLayoutId.put("layout/l_account_picker_0", R.layout.l_account_picker);
            tagToLayoutId.put("layout/l_account_settings_0", R.layout.l_account_settings);
            tagToLayoutId.put("layout/l_button_0", R.layout.l_button);
            tagToLayoutId.put("layout/l_error_0", R.layout.l_error);
            tagToLayoutId.put("layout/l_settings_0", R.layout.l_settings);
            // The layout id is boxed once and shared by both keys, so a view inflated from either
            // the default or the hdpi folder reports the same layout id. getDataBinder still tells
            // the two variants apart by tag.
            Integer statusTileInfoLayout = Integer.valueOf(R.layout.l_status_tile_info);
            tagToLayoutId.put("layout/l_status_tile_info_0", statusTileInfoLayout);
            tagToLayoutId.put("layout-hdpi/l_status_tile_info_0", statusTileInfoLayout);
            tagToLayoutId.put("layout/l_stores_0", R.layout.l_stores);
            tagToLayoutId.put("layout/l_terms_item_0", R.layout.l_terms_item);
            tagToLayoutId.put("layout/l_toolbar_0", R.layout.l_toolbar);
            tagToLayoutId.put("layout/v_header_title_0", R.layout.v_header_title);
            tagToLayoutId.put("layout/v_refresh_0", R.layout.v_refresh);
            tagToLayoutId.put("layout/v_tbbutton_0", R.layout.v_tbbutton);
            tagToLayoutId.put("layout/v_tile_0", R.layout.v_tile);
        }

    }

    /**
     * Turns a binding-variable id into its name for the data binding library.
     */
    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int id) {
        // SparseArray.get returns null for an absent key. For example, 36 gives "title", 0 gives
        // "_all", and 43 or -1 gives null.
        return BrIdStrings.brIdToName.get(id);
    }

    /**
     * Lists further mappers whose layouts and ids this mapper does not cover.
     */
    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // A new list holding two new mapper instances is built on every call. Its order is the
        // base-adapters mapper first, then the carbon mapper, and the size hint of 2 matches the
        // two adds.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new carbon.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a single-root layout. The layout id is translated to its internal
     * index, the root view is required to carry a tag, and the matching case checks that tag
     * against its one expected string before constructing the binding with the given component and
     * view. Outcomes: a binding on a match; RuntimeException when the tag is null;
     * IllegalArgumentException naming the layout and the received tag on a mismatch; null when the
     * layout id is not in layoutIds.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layout id yields 0 here, which is why internal indices start at 1.
        int localizedLayoutId = layoutIds.get(layoutId);
        // For an unknown layout id the tag is never read and control drops straight to return
        // null.
        if (localizedLayoutId > 0) {
            // Only the root view's own tag is inspected. Because it is compared with String.equals
            // on the literal, a tag that is not a String never matches and ends in its case's
            // IllegalArgumentException.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The switch has no default: each index 1 to 41 in layoutIds has a case, and each case
            // either returns a binding or throws. Each case also builds its error prefix before
            // the check, but only uses it when the tag does not match.
            switch (localizedLayoutId) {
                // Example: R.layout.bs_map maps to index 1. A view tagged "layout/bs_map_0" yields
                // a BsMapBinding, while a view tagged "layout-land/bs_map_0" throws, with that tag
                // appended to the message.
                case 1:
                    String bsMapMessage = "The tag for bs_map is invalid. Received: ";
                    if ("layout/bs_map_0".equals(tag)) {
                        return new BsMapBinding(component, view);
                    }
                    // The prefix and the received tag are passed to Strings.concat to form the
                    // message, so the offending tag shows up in the exception text.
                    throw new IllegalArgumentException(Strings.concat(bsMapMessage, tag));
                case 2:
                    String fAboutMessage = "The tag for f_about is invalid. Received: ";
                    if ("layout/f_about_0".equals(tag)) {
                        return new AboutActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fAboutMessage, tag));
                case 3:
                    String fAccountMessage = "The tag for f_account is invalid. Received: ";
                    if ("layout/f_account_0".equals(tag)) {
                        return new AccountBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fAccountMessage, tag));
                case 4:
                    String fAccountLoginMessage = "The tag for f_account_login is invalid. Received: ";
                    if ("layout/f_account_login_0".equals(tag)) {
                        return new AccountLoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fAccountLoginMessage, tag));
                case 5:
                    String fAccountSwitchMessage = "The tag for f_account_switch is invalid. Received: ";
                    if ("layout/f_account_switch_0".equals(tag)) {
                        return new AccountSwitchBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fAccountSwitchMessage, tag));
                case 6:
                    String fCommunicationSettingsMessage = "The tag for f_communication_settings is invalid. Received: ";
                    if ("layout/f_communication_settings_0".equals(tag)) {
                        return new CommunicationSettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fCommunicationSettingsMessage, tag));
                case 7:
                    String fDashboardMessage = "The tag for f_dashboard is invalid. Received: ";
                    if ("layout/f_dashboard_0".equals(tag)) {
                        return new DashboardBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fDashboardMessage, tag));
                case 8:
                    String fDialogMessage = "The tag for f_dialog is invalid. Received: ";
                    if ("layout/f_dialog_0".equals(tag)) {
                        return new ActionDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fDialogMessage, tag));
                case 9:
                    String fGenericInfoMessage = "The tag for f_generic_info is invalid. Received: ";
                    if ("layout/f_generic_info_0".equals(tag)) {
                        return new GenericInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fGenericInfoMessage, tag));
                case 10:
                    String fHomeMessage = "The tag for f_home is invalid. Received: ";
                    if ("layout/f_home_0".equals(tag)) {
                        return new HomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fHomeMessage, tag));
                case 11:
                    String fInboxMessage = "The tag for f_inbox is invalid. Received: ";
                    if ("layout/f_inbox_0".equals(tag)) {
                        return new InboxBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fInboxMessage, tag));
                case 12:
                    String fLoginMessage = "The tag for f_login is invalid. Received: ";
                    if ("layout/f_login_0".equals(tag)) {
                        return new LoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fLoginMessage, tag));
                case 13:
                    String fRecyclerviewMessage = "The tag for f_recyclerview is invalid. Received: ";
                    if ("layout/f_recyclerview_0".equals(tag)) {
                        return new RecyclerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fRecyclerviewMessage, tag));
                case 14:
                    String fSpeedMapMessage = "The tag for f_speed_map is invalid. Received: ";
                    if ("layout/f_speed_map_0".equals(tag)) {
                        return new SpeedMapBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fSpeedMapMessage, tag));
                case 15:
                    String fSpeedMapHmsMessage = "The tag for f_speed_map_hms is invalid. Received: ";
                    if ("layout/f_speed_map_hms_0".equals(tag)) {
                        return new SpeedMapHmsBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fSpeedMapHmsMessage, tag));
                case 16:
                    String fSpeedTestDeviceCheckMessage = "The tag for f_speed_test_device_check is invalid. Received: ";
                    if ("layout/f_speed_test_device_check_0".equals(tag)) {
                        return new SpeedTestDeviceCheckBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fSpeedTestDeviceCheckMessage, tag));
                case 17:
                    String fSpeedTestScheduleMessage = "The tag for f_speed_test_schedule is invalid. Received: ";
                    if ("layout/f_speed_test_schedule_0".equals(tag)) {
                        return new SpeedTestScheduleBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fSpeedTestScheduleMessage, tag));
                case 18:
                    String fSpeedTestTermsMessage = "The tag for f_speed_test_terms is invalid. Received: ";
                    if ("layout/f_speed_test_terms_0".equals(tag)) {
                        return new SpeedTestTermsBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fSpeedTestTermsMessage, tag));
                case 19:
                    String fStoresMessage = "The tag for f_stores is invalid. Received: ";
                    if ("layout/f_stores_0".equals(tag)) {
                        return new StoresBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fStoresMessage, tag));
                case 20:
                    String fStoresHmsMessage = "The tag for f_stores_hms is invalid. Received: ";
                    if ("layout/f_stores_hms_0".equals(tag)) {
                        return new StoresMapBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fStoresHmsMessage, tag));
                case 21:
                    String fWalkthroughMessage = "The tag for f_walkthrough is invalid. Received: ";
                    if ("layout/f_walkthrough_0".equals(tag)) {
                        return new TitleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fWalkthroughMessage, tag));
                case 22:
                    String fWalkthroughsMessage = "The tag for f_walkthroughs is invalid. Received: ";
                    if ("layout/f_walkthroughs_0".equals(tag)) {
                        return new WalkthroughsBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fWalkthroughsMessage, tag));
                case 23:
                    String fWebviewMessage = "The tag for f_webview is invalid. Received: ";
                    if ("layout/f_webview_0".equals(tag)) {
                        return new WebViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(fWebviewMessage, tag));
                case 24:
                    String iDashboardMessage = "The tag for i_dashboard is invalid. Received: ";
                    if ("layout/i_dashboard_0".equals(tag)) {
                        return new IDashboardBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(iDashboardMessage, tag));
                case 25:
                    String iInboxMessage = "The tag for i_inbox is invalid. Received: ";
                    if ("layout/i_inbox_0".equals(tag)) {
                        return new BundlesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(iInboxMessage, tag));
                case 26:
                    String iLibraryMessage = "The tag for i_library is invalid. Received: ";
                    if ("layout/i_library_0".equals(tag)) {
                        return new LicenceBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(iLibraryMessage, tag));
                case 27:
                    String iTestRunMessage = "The tag for i_test_run is invalid. Received: ";
                    if ("layout/i_test_run_0".equals(tag)) {
                        return new ITestRunBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(iTestRunMessage, tag));
                case 28:
                    String lAboutMessage = "The tag for l_about is invalid. Received: ";
                    if ("layout/l_about_0".equals(tag)) {
                        return new ActionRowBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lAboutMessage, tag));
                // Index 29, l_account_picker, is the one layout also served by the View[] overload
                // below.
                case 29:
                    String lAccountPickerMessage = "The tag for l_account_picker is invalid. Received: ";
                    if ("layout/l_account_picker_0".equals(tag)) {
                        // AccountPickerBinding is constructed from an array of root views, so the
                        // single view is wrapped in a one-element array. The View[] overload
                        // builds the same binding from a caller-supplied array.
                        return new AccountPickerBinding(component, new View[]{view});
                    }
                    throw new IllegalArgumentException(Strings.concat(lAccountPickerMessage, tag));
                case 30:
                    String lAccountSettingsMessage = "The tag for l_account_settings is invalid. Received: ";
                    if ("layout/l_account_settings_0".equals(tag)) {
                        return new AccountSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lAccountSettingsMessage, tag));
                case 31:
                    String lButtonMessage = "The tag for l_button is invalid. Received: ";
                    if ("layout/l_button_0".equals(tag)) {
                        return new ButtonBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lButtonMessage, tag));
                case 32:
                    String lErrorMessage = "The tag for l_error is invalid. Received: ";
                    if ("layout/l_error_0".equals(tag)) {
                        return new ErrorBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lErrorMessage, tag));
                case 33:
                    String lSettingsMessage = "The tag for l_settings is invalid. Received: ";
                    if ("layout/l_settings_0".equals(tag)) {
                        return new SeparatorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lSettingsMessage, tag));
                case 34:
                    // l_status_tile_info is the only layout with two accepted tags. The
                    // default-folder tag yields StatusTileInfoBinding and the hdpi-folder tag
                    // yields StatusTileInfoHdpiBinding, so the binding class depends on which
                    // resource variant was inflated. Any other tag, such as
                    // "layout-xhdpi/l_status_tile_info_0", falls through to the throw.
                    if ("layout/l_status_tile_info_0".equals(tag)) {
                        return new StatusTileInfoBinding(component, view);
                    }
                    if ("layout-hdpi/l_status_tile_info_0".equals(tag)) {
                        return new StatusTileInfoHdpiBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat("The tag for l_status_tile_info is invalid. Received: ", tag));
                case 35:
                    String lStoresMessage = "The tag for l_stores is invalid. Received: ";
                    if ("layout/l_stores_0".equals(tag)) {
                        return new LStoresBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lStoresMessage, tag));
                case 36:
                    String lTermsItemMessage = "The tag for l_terms_item is invalid. Received: ";
                    if ("layout/l_terms_item_0".equals(tag)) {
                        return new ProfileItemBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lTermsItemMessage, tag));
                case 37:
                    String lToolbarMessage = "The tag for l_toolbar is invalid. Received: ";
                    if ("layout/l_toolbar_0".equals(tag)) {
                        return new TitledToolbarBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(lToolbarMessage, tag));
                case 38:
                    String vHeaderTitleMessage = "The tag for v_header_title is invalid. Received: ";
                    if ("layout/v_header_title_0".equals(tag)) {
                        return new HeaderTitleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(vHeaderTitleMessage, tag));
                case 39:
                    String vRefreshMessage = "The tag for v_refresh is invalid. Received: ";
                    if ("layout/v_refresh_0".equals(tag)) {
                        return new RefreshBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(vRefreshMessage, tag));
                case 40:
                    String vTbbuttonMessage = "The tag for v_tbbutton is invalid. Received: ";
                    if ("layout/v_tbbutton_0".equals(tag)) {
                        return new TbButtonBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(vTbbuttonMessage, tag));
                // Index 41 is the highest value in layoutIds, so a newly added layout would take
                // index 42 both in the static block and as a new case here.
                case 41:
                    String vTileMessage = "The tag for v_tile is invalid. Received: ";
                    if ("layout/v_tile_0".equals(tag)) {
                        return new ItemBannerBinding(component, view);
                    }
                    throw new IllegalArgumentException(Strings.concat(vTileMessage, tag));
            }
        }
        // Reached only when layoutId is absent from layoutIds; null tells the caller this mapper
        // has no binding for that layout.
        return null;
    }

    /**
     * Builds a binding whose layout spans several root views. Of the indices in layoutIds, only 29
     * is served here. Any other id, whether known or unknown, returns null, as does a null or
     * empty array, except that a known id whose first view has no tag throws.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This guard protects the views[0] read below: a null or zero-length array returns null
        // before any lookup is made.
        if (views != null && views.length != 0) {
            int localizedLayoutId = layoutIds.get(layoutId);
            if (localizedLayoutId > 0) {
                // Only the first view's tag is read; the tags of the remaining views are never
                // examined.
                Object tag = views[0].getTag();
                // The null-tag check comes before the index test, so it applies to every known
                // layout. For example, index 7 (f_dashboard) throws here when the first view has
                // no tag, but returns null when the tag is present.
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                } else if (localizedLayoutId == 29) {
                    if ("layout/l_account_picker_0".equals(tag)) {
                        // The caller's array is passed through whole, so the binding receives
                        // every root view that was supplied, not just the first.
                        return new AccountPickerBinding(component, views);
                    }
                    throw new IllegalArgumentException(Strings.concat("The tag for l_account_picker is invalid. Received: ", tag));
                }
            }
        }
        // Reached for a null or empty array, for an id missing from layoutIds, or for a known id
        // other than 29 whose first view carries a tag.
        return null;
    }

    /**
     * Works in the opposite direction to the tag check in getDataBinder, turning a root-view tag
     * into its layout resource id. For example, both "layout/l_status_tile_info_0" and
     * "layout-hdpi/l_status_tile_info_0" return R.layout.l_status_tile_info, while
     * "layout/unknown_0" returns 0.
     */
    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer layoutId;
        // Short-circuiting skips the map lookup for a null tag. The assignment inside the
        // condition lets one lookup serve as both the missing-key test and the value to return.
        if (tag == null || (layoutId = LayoutTagLookup.tagToLayoutId.get(tag)) == null) {
            // 0 is the "no match" result for both a null tag and an unregistered tag, so callers
            // cannot tell those two cases apart from the return value.
            return 0;
        }
        // Unboxes the stored Integer; a layout resource id is nonzero, so a found tag never
        // collides with the 0 returned for a miss.
        return layoutId.intValue();
    }
}
