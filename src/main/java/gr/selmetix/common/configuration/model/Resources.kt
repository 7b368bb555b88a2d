/*
 * Three optional lists of id and url entries; an entry's id defaults to an empty string.
 */
package gr.selmetix.common.configuration.model

/**
 * The remote URLs of a dashboard configuration, each by id.
 */
class Resources {
    var bundleGroups: List<Entry>? = null
    var assets: List<Entry>? = null
    var bundles: List<Entry>? = null

    class Entry {
        var id: String = ""
        var url: String? = null
    }
}
