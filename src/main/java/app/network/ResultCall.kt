/*
 * Adapts a Retrofit Call<Any> to Call<ApiResult<S, E>>. Each result is wrapped in
 * Response.success, so callers read the outcome from ApiResult and never from onFailure or an HTTP
 * status. Examples: a 200 with a body gives Success, a 204 gives Empty, a 404 whose error body
 * converts gives Failure(converted, 404), and a dropped connection gives Failure(WError(e), 0).
 */
package app.network

import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel
import java.io.IOException
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Wraps a Retrofit call so that every outcome is an ApiResult and nothing is thrown: a 2xx body is
 * Success, a 2xx without body Empty, any other code Failure with the error body, and a transport
 * failure Failure with a WError made from the exception (code 0).
 */
class ResultCall<S : WModel, E : WError>(
    private val call: Call<Any>,
    private val errorBodyConverter: Converter<ResponseBody, E>
) : Call<ApiResult<S, E>> {

    @Suppress("UNCHECKED_CAST")
    private fun toResult(response: Response<Any>): ApiResult<S, E> {
        if (response.isSuccessful) {
            // The cast to S is unchecked because generic types are erased at runtime, so a body of
            // another type only fails where a caller uses it as S.
            val body = response.body() ?: return ApiResult.Empty
            return ApiResult.Success(body as S)
        }
        // A conversion that throws, or a missing error body, falls back to an empty WError()
        // below, so the HTTP code is still reported.
        val error = try {
            response.errorBody()?.let { errorBodyConverter.convert(it) }
        } catch (e: Exception) {
            null
        }
        return ApiResult.Failure(error ?: WError() as E, response.code())
    }

    @Suppress("UNCHECKED_CAST")
    private fun toResult(throwable: Throwable): ApiResult<S, E> =
        ApiResult.Failure(WError(throwable) as E, 0)

    override fun enqueue(callback: Callback<ApiResult<S, E>>) {
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // The delegate's failure is turned into a successful Response too, so the outer
                // callback's onFailure is never called by this class.
                callback.onResponse(this@ResultCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                callback.onResponse(this@ResultCall, Response.success(toResult(t)))
            }
        })
    }

    /**
     * Only IOException and RuntimeException become Failure results; an Error thrown by the
     * delegate still propagates to the caller.
     */
    override fun execute(): Response<ApiResult<S, E>> = Response.success(
        try {
            toResult(call.execute())
        } catch (e: IOException) {
            toResult(e)
        } catch (e: RuntimeException) {
            toResult(e)
        }
    )

    /**
     * A clone wraps a fresh clone of the delegate, because a Retrofit Call runs only once, and
     * shares the same error converter.
     */
    override fun clone(): Call<ApiResult<S, E>> = ResultCall(call.clone(), errorBodyConverter)

    override fun isExecuted(): Boolean = call.isExecuted

    override fun cancel() = call.cancel()

    override fun isCanceled(): Boolean = call.isCanceled

    override fun request(): Request = call.request()

    override fun timeout(): Timeout = call.timeout()
}
