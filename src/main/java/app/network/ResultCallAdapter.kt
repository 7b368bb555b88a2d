/*
 * Retrofit call adapter that wraps each call in a ResultCall and hands it the converter for error
 * bodies.
 */
package app.network

import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

class ResultCallAdapter<S: WModel, E: WError>(
    private val successType: Type,
    private val errorBodyConverter: Converter<ResponseBody, E>
) : CallAdapter<Any, Any> {

    /**
     * Tells Retrofit which type to convert successful response bodies into.
     */
    override fun responseType(): Type = successType

    override fun adapt(call: Call<Any>): Any {
        return ResultCall<S, E>(call, errorBodyConverter)
    }
}
