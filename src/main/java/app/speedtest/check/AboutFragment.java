package app.speedtest.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.ui.binding.AboutBaseBinding;
import app.deeplink.DeepLinkRouter;
import gr.selmetix.common.WApplication;
import gr.selmetix.mobilebroadband.R;
import app.util.AppUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener
{

    public AboutBaseBinding aboutBinding;

    public float collapseFraction;
    public int verticalOffset;
    public int scrollRange;

    public String facebookUrl;

    public String buildFacebookUrl(Context c) throws PackageManager.NameNotFoundException {
        String webUrl = getString(R.string.social_facebook_id);
        final PackageManager packageManager = c.getPackageManager();
        final PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
        if (packageInfo.versionCode >= 3002850) {
            return "fb://facewebmodal/f?href=" + facebookUrl;
        } else {
            return "fb://page/" + webUrl;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        screenName = "About";

        super.onActivityCreated(savedInstanceState);

        // buildFacebookUrl and the Facebook fallback both read this field, so they rely on this
        // assignment having run first.
        facebookUrl = getString(R.string.social_facebook);

        // set backClickListener
        aboutBinding.toolbar.setNavigationOnClickListener(new AboutBackClickListener(this));

        aboutBinding.collapsingToolbar.setTitle(" ");

        // The shown version is the literal "1.0.2" formatted into the version resource string, not
        // read from the installed package.
        String versionText = String.format(getString(R.string.version), "1.0.2");
        aboutBinding.versionText.setText(versionText);

        aboutBinding.appBar.addOnOffsetChangedListener(new AboutAppBarListener(this));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customerSupport:
                getNavigationManager().openWebPage(false, getString(R.string.contact_support), getString(R.string.contact_support_url), false);
                AppUtils.logAnalyticsEvent("About", "Useful_Support", null);
                break;
            case R.id.faq:
                getNavigationManager().openWebPage(false, getString(R.string.contact_faq), getString(R.string.contact_faq_url), false);
                AppUtils.logAnalyticsEvent("About", "Useful_FAQ", null);
                break;
            case R.id.terms:
                // A language code of "1" selects the Greek asset page and any other value selects
                // English; for example "2" opens index_en.html.
                String lang = WApplication.languageCode.equals("1") ? "el" : "en";
                getNavigationManager().openWebPage(false, getString(R.string.terms_of_use), "file:///android_asset/index_"+lang+".html", false);
                break;
            case R.id.acknowledgements:
                getNavigationManager().handleDeepLink(DeepLinkRouter.librariesUri, null);
                break;
            case R.id.speedMap:
                getNavigationManager().handleDeepLink(DeepLinkRouter.speedMapsUri, null);
                break;
            case R.id.stores:
                getNavigationManager().handleDeepLink(DeepLinkRouter.storesUri, null);
                break;
            case R.id.fbIV:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(buildFacebookUrl(getContext())));
                    startActivity(intent);
                } catch (Exception e) {
                    getNavigationManager().openUrl(facebookUrl, null);
                }
                AppUtils.logAnalyticsEvent("About", "Social_Facebook", null);
                break;
            case R.id.ytIV:
                String uri = getString(R.string.social_youtube);
                // Tries the YouTube link as an ACTION_VIEW intent first; if starting it throws,
                // the same link opens through the navigation manager.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    getNavigationManager().openUrl(uri, null);
                }
                AppUtils.logAnalyticsEvent("About", "Social_YouTube", null);
                break;
            case R.id.syvitroIV:
                getNavigationManager().openUrl("https://www.developer.example", null);
                break;
            case R.id.windApps:
                getNavigationManager().openDeveloperPage(getContext(), "PLAY_DEVELOPER_ID");
                AppUtils.logAnalyticsEvent("About", "Other_Apps", null);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        aboutBinding = DataBindingUtil.inflate(inflater, R.layout.f_about, container, false);
        aboutBinding.setClickListener(this);

        return aboutBinding.getRoot();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
