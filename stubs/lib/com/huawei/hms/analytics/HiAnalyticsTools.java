package com.huawei.hms.analytics;

/**
 * Stand-in for Huawei's analytics switches (HMS is not served on Maven Central).
 */
public final class HiAnalyticsTools {

    private static boolean logEnabled;

    private HiAnalyticsTools() {
    }

    public static void enableLog() {
        logEnabled = true;
    }
}
