/*
 * Process-wide state held in plain HashSet and map instances; both start empty when the process
 * starts and are not persisted.
 */
package app.push

/**
 * The notifications shown in this process: their campaign ids, and their tags per user so that a
 * user's notifications can be dismissed at logout.
 */
object ShownNotifications {
    val shownNotificationIds: MutableSet<String> = HashSet()
    val notificationTags = MultiValueMap<String?, String>()
}
