/*
 * Abstract base for fragments with a loading state. When the class loads, AppCompat vector
 * drawables from resources are enabled. renderData does nothing, and the ErrorListener callback
 * handleErrorType passes null to the base onDataReceived.
 */
package app.speedtest.check;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import gr.selmetix.common.model.WModel;
import gr.selmetix.mobilebroadband.view.LoadingView;

public abstract class LoadingFragment extends BaseFragment implements LoadingView.ErrorListener {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void renderData(final WModel model) {
    }

    @Override
    public void handleErrorType(int type) {
        super.onDataReceived(null);
    }
}
