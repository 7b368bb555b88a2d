/*
 * A read-only holder whose root list defaults to null.
 */
package gr.selmetix.common.configuration.model

/**
 * A dashboard configuration document: one DashboardConfig per language.
 */
class Config {
    val root: List<DashboardConfig>? = null
}
