/*
 * A caption's text, with its text and background colours.
 */
package gr.selmetix.common.configuration.model

class Title {
    var text: String? = null
    var color: String? = null
    var bgColor: String? = null
}
