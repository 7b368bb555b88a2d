package gr.selmetix.mobilebroadband.event

/** Posted on the EventBus when the dashboard tab is reselected; the dashboard scrolls to the top. */
class DashboardScrollEvent
