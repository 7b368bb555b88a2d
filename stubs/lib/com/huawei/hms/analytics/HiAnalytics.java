package com.huawei.hms.analytics;

import android.content.Context;

/**
 * Stand-in for Huawei's analytics entry (HMS is not served on Maven Central): one instance per
 * process.
 */
public final class HiAnalytics {

    private static HiAnalyticsInstance instance;

    private HiAnalytics() {
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
