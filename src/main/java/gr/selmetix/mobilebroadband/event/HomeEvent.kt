package gr.selmetix.mobilebroadband.event

/** Posted on the EventBus to select a bottom-bar tab by its menu item id. */
class HomeEvent(val tabId: Int)
