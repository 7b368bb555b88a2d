/*
 * Carries a screen's empty case inside a WError through create, with the resources an error view
 * reads: fixed title and image, no action or free text.
 */
package gr.selmetix.mobilebroadband.util

import gr.selmetix.common.model.WError
import gr.selmetix.mobilebroadband.R

/**
 * "Nothing to show" of a screen, as the WError its error view shows. Type 1 is the empty inbox;
 * any other type is a screen without data.
 */
class NoDataException(val noDataType: Int) : Exception() {
    val title: Int = R.string.no_data_title
    val imageResId: Int = R.drawable.ic_empty_error
    val actionTitle: Int? = null
    /**
     * Only 1 picks the inbox message; 0 or any other value gets the generic one.
     */
    val messageResId: Int = if (noDataType == TYPE_INBOX) R.string.no_data_inbox_message else R.string.no_data_message
    val messageText: String? = null

    companion object {
        const val TYPE_INBOX = 1

        @JvmStatic
        fun create(noDataType: Int): WError = WError(NoDataException(noDataType))
    }
}
