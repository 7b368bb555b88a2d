/*
 * Declares a Retrofit suspend call that POSTs a free-form map body to the configuration endpoint
 * and yields an ApiResult holding either a Configuration or a WError.
 */
package app.network.config

import app.network.ApiResult
import gr.selmetix.common.configuration.model.Configuration
import gr.selmetix.common.model.WError
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface ConfigurationApi {

    /**
     * Returns a Configuration
     */

    @POST("/endpoints/v1/myMB/get")
    suspend
    fun fetchConfiguration(
        @Body data : Map<String, Any?>
    ): ApiResult<Configuration, WError>
}
