/*
 * Models a call's outcome: success with a body, failure with an error body and HTTP code, empty,
 * or loading.
 */
package app.network

import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel

sealed class ApiResult<out T : WModel?, out U: WError?> {
    data class Success<T : WModel>(val body: T) : ApiResult<T, Nothing>()
    data class Failure<U: WError>(val error: U, val code: Int) : ApiResult<Nothing, U>()
    /**
     * instance() lets Java callers reach the singleton.
     */
    object Empty: ApiResult<Nothing, Nothing>() {
        @JvmStatic
        fun instance() = this
    }

    /** A request is under way. */
    object Loading: ApiResult<Nothing, Nothing>()
}
