/*
 * States a speed test schedule can hold; the order of the constants fixes their ordinals.
 */
package gr.selmetix.common.enums

enum class SpeedTestScheduleStatus {
    NotScheduled,
    InProgress,
    Expired,
    Cancelled,
    Completed,
    Error03,
}
