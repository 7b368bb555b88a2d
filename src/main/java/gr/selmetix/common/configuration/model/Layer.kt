/*
 * Mutable holder: local defaults to an empty string, and remote to null.
 */
package gr.selmetix.common.configuration.model

/**
 * One parallax picture of a tile: a drawable name (local) or a URL (remote); index is its place
 * in the tile's list.
 */
class Layer {
    var index: Int = 0
    var remote: String? = null
    var local: String = ""
}
