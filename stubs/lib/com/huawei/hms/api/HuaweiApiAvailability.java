package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services' availability check (HMS is not served on Maven Central).
 * Whether the device has HMS is a setting: system property mb.device.hms=true; it has none by
 * default.
 */
public final class HuaweiApiAvailability {

    /** The services are there and usable. */
    public static final int SUCCESS = 0;

    /** The services are not on the device. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return Boolean.getBoolean("mb.device.hms") ? SUCCESS : SERVICE_MISSING;
    }
}
