package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Huawei's analytics instance (HMS is not served on Maven Central): events go to the
 * log.
 */
public final class HiAnalyticsInstance {

    HiAnalyticsInstance() {
    }

    public void onEvent(String name, Bundle params) {
        Log.i("HiAnalytics", "event " + name + (params == null ? "" : " " + params));
    }
}
