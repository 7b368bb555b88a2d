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

/**
 * Each get() builds a new Gson, OkHttpClient and Retrofit. Nothing is cached between calls.
 */
class RetrofitProvider : Provider<Any> {

    override fun get(): Any {
        val gsonBuilder = GsonBuilder()
        // Lenient parsing accepts malformed JSON instead of failing the response.
        gsonBuilder.setLenient()
        val gson = gsonBuilder.create()

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl("https://www.operator.example")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResultCallAdapterFactory())

        val client = OkHttpClient.Builder().apply {
            // Connection failures are retried, and each phase may take up to 60 seconds.
            retryOnConnectionFailure(true)
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            // No HTTP cache, so every response comes from the network.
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
