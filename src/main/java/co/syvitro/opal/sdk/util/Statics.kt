package co.syvitro.opal.sdk.util

import androidx.annotation.Keep

class Statics
{
    @Keep
    companion object
    {
        // Java callers reach these through getters such as Statics.getOPAL_TAG().
        @JvmStatic val OPAL_SDK_PACKAGE = "co.syvitro.opal.sdk"
        @JvmStatic val OPAL_TAG = "OPAL"
        @JvmStatic val OPAL_DEV_TAG = "OPAL_SDK"
        @JvmStatic val SEED = "YOUR_SEED"

        @JvmStatic val ANDROID_OS = 1

        //Timeout for the networking API requests
        @JvmStatic val DEFAULT_REQUEST_TIMEOUT = 30000
        @JvmStatic val REQUEST_TIMEOUT = 30

        //Length of the UUID suffix used as the default user ID
        @JvmStatic val UUID_LENGTH = 36

        @JvmStatic val DAILY_START_JOB_INTERVAL = 86400000
        @JvmStatic val DAILY_START_JOB_FLEX_INTERVAL = 10800000

        //Maintenance job intervals
        @JvmStatic val MAINTENANCE_JOB_INTERVAL = 1200000
        @JvmStatic val MAINTENANCE_JOB_FLEX_INTERVAL = 300000

        //Backoff time for retrying failed requests
        @JvmStatic val EXPONENTIAL_BACKOFF = 60000
        @JvmStatic val BACKOFF = 60000

        // Delay for getting the advertising Id in the job
        @JvmStatic val ADVERTISING_ID_JOB_DELAY = 5000

        @JvmStatic val PLACES_JOB_INTERVAL = 3600000
        @JvmStatic val PLACES_JOB_FLEX_INTERVAL = 600000

        // Intent action for an opened campaign
        @JvmStatic val ACTION_CAMPAIGN_OPENED = OPAL_SDK_PACKAGE + ".intent.action.CAMPAIGN_OPENED"
    }
}
