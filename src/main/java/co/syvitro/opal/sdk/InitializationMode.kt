/*
 * Lists the three modes the push kit can be started with.
 */
package co.syvitro.opal.sdk

/**
 * How the push kit starts: OPAL_DEFAULT and ON register the device for push messages at once,
 * MANUAL_AMAZON_ADM leaves it to the app.
 */
enum class InitializationMode {
    ON,
    OPAL_DEFAULT,
    MANUAL_AMAZON_ADM
}
