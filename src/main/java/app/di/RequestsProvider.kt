/*
 * Creates the ApiService from the injected Retrofit provider on every get call, so each call
 * yields a new service proxy.
 */
package app.di

import app.network.ApiService
import retrofit2.Retrofit
import java.util.Objects
import javax.inject.Provider

class RequestsProvider constructor(private val retrofitProvider: Provider<Retrofit>) :
    Provider<ApiService> {

    override fun get(): ApiService {
        val retrofit = retrofitProvider.get()
        val requests = retrofit.create(ApiService::class.java)
        Objects.requireNonNull(requests, "Cannot return null from a non-@Nullable @Provides method")
        return requests
    }
}
