/*
 * A WModel carrying a telephone number alongside its overridden message.
 */
package gr.selmetix.common.model

/**
 * A number to call and the message shown with it.
 */
class Dial : WModel() {
    var telephone: String? = null
    override var message: String? = null
}
