/*
 * Passes each request of the configuration client down the OkHttp chain unchanged and returns the
 * response.
 */
package app.network.config

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor of the configuration backend's client. The tree names no header for that backend,
 * so requests go out as they are.
 */
class TrbRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
