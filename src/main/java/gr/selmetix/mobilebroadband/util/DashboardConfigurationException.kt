package gr.selmetix.mobilebroadband.util

/**
 * A dashboard configuration that cannot be shown; WError gives it its own type.
 */
class DashboardConfigurationException(message: String? = null) : Exception(message)
