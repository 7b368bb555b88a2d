/*
 * Mutable holder with a non-null alignment whose x and y start null; local defaults to an empty
 * string.
 */
package gr.selmetix.common.configuration.model

/**
 * A tile's icon: a drawable name (local) or a URL (remote), tinted with color and aligned by
 * x ("Left", "Center", "Right") and y ("Top", "Center", "Bottom").
 */
class Icon {
    var alignment: Alignment = Alignment()
    var remote: String? = null
    var local: String = ""
    var color: String? = null

    class Alignment {
        var x: String? = null
        var y: String? = null
    }
}
