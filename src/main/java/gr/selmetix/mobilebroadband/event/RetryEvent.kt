package gr.selmetix.mobilebroadband.event

/** Posted on the EventBus when the "retry" answer of an action dialog is chosen. */
class RetryEvent(val dialogType: Int)
