/*
 * Names the two push-campaign analytics events, received and opened.
 */
package app.push

/**
 * The push campaign events: received when a message arrives, open when it is tapped.
 */
enum class AnalyticsEvent {
    ANALYTICS_PUSH_CAMPAIGN_RECEIVED,
    ANALYTICS_PUSH_CAMPAIGN_OPEN
}
