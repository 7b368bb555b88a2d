/*
 * Displays a URL from the fragment arguments in a WebView, with a toolbar title and back handling
 * that prefers page history. onActivityCreated reads the title, target and ignoreBrowsingHistory,
 * then loads the target. PageClient drives the base loading and error states: onPageStarted sets
 * pageStarted and shows loading, and a counted failure clears the flag and shows the error.
 * onPageFinished reports data and installs BackKeyListener only while the flag is still set. The
 * toolbar arrow and the back key both end in navigateBack.
 */
package app.speedtest.check;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.binding.WebViewBinding;

import app.logging.AppLogger;
import gr.selmetix.mobilebroadband.R;

public class WebViewFragment extends LoadingFragment {

    public static final int DEFAULT_CODE = 0;

    public WebViewBinding binding;

    /**
     * A null or empty value makes loadTarget show the error instead of loading.
     */
    public String target;
    public String title;

    /**
     * Cleared by a counted load error, so the onPageFinished that follows a failed load does not
     * call onDataReceived over the error view.
     */
    public boolean pageStarted;
    /**
     * When true, navigateBack skips the web history and pops the fragment back stack.
     */
    public boolean ignoreBrowsingHistory = false;

    /**
     * This overrides LoadingFragment's version, so the error view's retry reloads the page instead
     * of calling onDataReceived.
     */
    @Override
    public void handleErrorType(int type) {
        // Load target again.
        loadTarget();
    }

    public final void loadTarget() {
        // Check whether a target url is set.
        if (!TextUtils.isEmpty(target)) {
            // Load url in webview.
            binding.webView.loadUrl(target);
        } else {
            // A missing target goes straight to the error state; no page is requested.
            showError(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get arguments from bundle.
        Bundle bundle = getArguments();
        // Without arguments, nothing is loaded, the title is not set and no error is shown. The
        // client and settings below are still applied.
        if (bundle != null) {
            // Read title, target and history flag.
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            } else {
                // A missing "title" key falls back to the app name.
                title = getString(R.string.app_name);
            }
            if (bundle.containsKey("target")) {
                target = bundle.getString("target");
            }
            if (bundle.containsKey("ignoreBrowsingHistory")) {
                ignoreBrowsingHistory = bundle.getBoolean("ignoreBrowsingHistory");
            }
            binding.setTitle(title);

            // Check whether a target url is set.
            loadTarget();
        }

        // Setup navigation methods.
        binding.webView.setWebViewClient(new PageClient());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network and never from a cached copy.
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Third-party cookies are accepted for this web view only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WebViewBinding.inflate(inflater, container, false);
        // The back arrow is wired here, so it works even before any page has loaded.
        binding.toolbarBinding.toolbar.setNavigationIcon(gr.selmetix.mobilebroadband.R.drawable.btn_back);
        binding.toolbarBinding.toolbar.setNavigationOnClickListener(new WebViewBackClickListener(this));
        return binding.getRoot();
    }

    /**
     * Tracks page loading and errors of the web view.
     */
    public class PageClient extends WebViewClient {
        /**
         * Used from API 23 and reports failures of every resource; only the main document's counts.
         * The four-argument form below serves older devices.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            AppLogger.forClass(WebViewFragment.class).log("onReceivedError", error.getDescription().toString());
            // If reading the request throws, the error still counts as a page failure.
            try {
                String url = request.getUrl().toString();
                // A failed sub-resource (an image, a script, a missing favicon) does not count as a
                // page failure, so the page is not replaced by the error view.
                if (!request.isForMainFrame() || url.contains("favicon.ico")) {
                    return;
                }
            } catch (Exception ignored) {
            }
            // Clearing the flag stops the following onPageFinished from calling onDataReceived.
            pageStarted = false;
            showError(null);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            AppLogger.forClass(WebViewFragment.class).log("onReceivedError", failingUrl);
            try {
                // This form has no main-frame flag, so every failure except a favicon counts. A
                // null failingUrl throws here, is caught, and also counts.
                if (failingUrl.contains("favicon.ico")) {
                    return;
                }
            } catch (Exception ignored) {
            }
            pageStarted = false;
            showError(null);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to WebViewClient's default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            AppLogger.forClass(WebViewFragment.class).log("onPageFinished", url);
            // For example, a failed load runs onReceivedError first, which sets the flag false, so
            // this block is skipped.
            if (pageStarted) {
                onDataReceived(null);
                try {
                    // Focus in touch mode lets the web view receive key events for
                    // BackKeyListener. Each finished page installs a new listener in place of the
                    // old one.
                    binding.webView.setFocusableInTouchMode(true);
                    binding.webView.requestFocus();
                    binding.webView.setOnKeyListener(new BackKeyListener(WebViewFragment.this));
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.forClass(WebViewFragment.class).log("onPageStarted", url);
            pageStarted = true;
            try {
                // Exceptions from showLoading are swallowed, so page loading carries on.
                showLoading();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Handle back navigation. Default browsing history or app's back stack.
     */
    public final void navigateBack() {
        // For example, after following two links with the flag false, back steps through the page
        // history twice before popping the fragment.
        if (binding.webView.canGoBack() && !ignoreBrowsingHistory) {
            binding.webView.goBack();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
