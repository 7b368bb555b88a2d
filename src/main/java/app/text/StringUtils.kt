/*
 * @JvmStatic gives Java callers a static isEmpty that delegates to Kotlin's isNullOrEmpty.
 */
package app.text

object StringUtils {
    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
