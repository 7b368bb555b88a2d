/*
 * Enum values can travel as Serializable extras in an Intent or Bundle.
 */
package app.push

import java.io.Serializable

/**
 * Where a push campaign was opened from.
 */
enum class CampaignSource : Serializable {
    NOTIFICATION,
    INBOX
}
