/*
 * Declares the web page screen's WebView, its toolbar include binding and the title value. The
 * abstract setTitle, implemented by WebViewBindingImpl, marks the binding dirty and passes the
 * title on to the toolbar. inflate builds the f_webview layout through the data binding runtime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import gr.selmetix.mobilebroadband.R;

/**
 * Abstract base of the web page screen (f_webview): the page under a toolbar that shows title.
 */
public abstract class WebViewBinding extends ViewDataBinding {

    public final WebView webView;

    public final ToolbarBinding toolbarBinding;

    public String title;

    /**
     * The toolbar binding comes before the WebView in the parameter list.
     */
    public WebViewBinding(Object bindingComponent, View root, int localFieldCount, ToolbarBinding toolbarBinding, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
        this.toolbarBinding = toolbarBinding;
    }

    public static WebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, the inflated root is added to parent immediately.
        return ViewDataBinding.inflateInternal(inflater, R.layout.f_webview, parent, attachToParent, null);
    }

    public abstract void setTitle(String title);
}
