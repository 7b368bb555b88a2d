/*
 * Builds a Retrofit client for API_URL that parses JSON with lenient Gson and adapts calls through
 * ResultCallAdapterFactory. Every request goes through TokenRefreshInterceptor on an OkHttp
 * client. Each get call builds a fresh Gson, OkHttp client and Retrofit, so separate results share
 * no connection pool.
 */
package app.di

import app.network.ResultCallAdapterFactory
import app.network.TokenRefreshInterceptor
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.inject.Provider

class RetrofitProvider : Provider<Retrofit> {

    override fun get(): Retrofit {
        val gsonBuilder = GsonBuilder()
        // Lenient mode accepts slightly malformed JSON instead of throwing.
        gsonBuilder.setLenient()
        val gson = gsonBuilder.create()

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(API_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResultCallAdapterFactory())

        val client = OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            // No HTTP response cache, so every request reaches the network.
            cache(null)
            addInterceptor(TokenRefreshInterceptor())
        }.build()

        val retrofit = retrofitBuilder.client(client).build()
        Objects.requireNonNull(retrofit, "Cannot return null from a non-@Nullable @Provides method")

        return retrofit
    }

    // Shared provider instance
    object InstanceHolder {
        @JvmField
        val instance = RetrofitProvider()
    }
}

/** The main API's base URL: a setting (system property mb.api.url), the operator's host by default. */
val API_URL: String
    get() = System.getProperty("mb.api.url", "https://www.operator.example")
