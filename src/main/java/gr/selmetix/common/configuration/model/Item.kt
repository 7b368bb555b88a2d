/*
 * Mutable tile holder: size starts at zero ratios, and every optional part starts at null.
 */
package gr.selmetix.common.configuration.model

/**
 * One dashboard tile. size is in percent of the grid's width.
 */
class Item {
    var id: Long = 0
    var size: Size = Size()
    var text: String? = null
    var target: String? = null
    var analytics: String? = null
    var icon: Icon? = null
    var layers: List<Layer>? = null
    var supertitle: Title? = null
    var title: Title? = null
    var subtitle: Title? = null
    var background: String? = null

    /**
     * Width and height ratios, both zero until set.
     */
    class Size {
        var widthRatio: Int = 0
        var heightRatio: Int = 0
    }
}
