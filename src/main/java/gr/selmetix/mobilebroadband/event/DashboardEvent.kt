package gr.selmetix.mobilebroadband.event

import gr.selmetix.common.model.User

/**
 * Posted on the EventBus to the dashboard: 1001 opens the account-settings sheet, 1006 repeats the
 * account switch.
 */
class DashboardEvent(val type: Int, val user: User?)
