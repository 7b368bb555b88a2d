/*
 * Plugs ApiResult into Retrofit. A return type of Call<ApiResult<S, E>> gets a ResultCallAdapter
 * built with the success type and with a converter for E error bodies. Returning null for any
 * other type lets Retrofit try its next adapter factory.
 */
package app.network

import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WModel
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Serves the suspend functions that return ApiResult<S, E> (Retrofit sees them as
 * Call<ApiResult<S, E>>); every other return type is left to Retrofit's own adapters.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A raw Call with no type argument is not parameterized and is left to other factories.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != ApiResult::class.java || callType !is ParameterizedType) return null
        // For Call<ApiResult<Foo, Bar>> this yields Foo and Bar; a wildcard such as ? extends Foo
        // resolves to its upper bound Foo.
        val successType = getParameterUpperBound(0, callType)
        val errorType = getParameterUpperBound(1, callType)
        // The null skip argument makes Retrofit search its converter factories from the first, so
        // the Gson converter registered on this Retrofit decodes error bodies.
        val errorBodyConverter = retrofit.nextResponseBodyConverter<WError>(null, errorType, annotations)
        return ResultCallAdapter<WModel, WError>(successType, errorBodyConverter)
    }
}
