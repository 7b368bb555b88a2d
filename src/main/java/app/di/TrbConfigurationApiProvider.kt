/*
 * Builds the configuration backend's API by wiring lenient Gson, an OkHttp client and
 * ResultCallAdapterFactory into Retrofit, which then generates the ConfigurationApi
 * implementation. Nothing is kept between get() calls. Each call makes its own client, with its
 * own connection pool, and reads CONFIG_URL again, so a changed system property takes effect on
 * the next call.
 */
package app.di

import app.network.ResultCallAdapterFactory
import app.network.config.ConfigurationApi
import app.network.config.TrbRequestInterceptor
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/**
 * get() returns a ConfigurationApi built on a new Retrofit each call.
 */
class TrbConfigurationApiProvider : Provider<ConfigurationApi> {

    override fun get() : ConfigurationApi {
        val gsonBuilder = GsonBuilder()
        // Lenient parsing accepts slightly malformed JSON, such as unquoted names or single-quoted
        // strings, instead of failing the response.
        gsonBuilder.setLenient()
        val gson = gsonBuilder.create()

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(CONFIG_URL)

        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(TrbRequestInterceptor())
            .retryOnConnectionFailure(false)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .cache(null)

        // Retrofit builder calls may come in any order before build().
        val retrofit = retrofitBuilder
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .build()

        val requests = retrofit.create(ConfigurationApi::class.java)
        Objects.requireNonNull(requests, "Cannot return null from a non-@Nullable @Provides method")
        return requests
    }

    // Shared provider instance
    object InstanceHolder {
        @JvmField
        val instance = TrbConfigurationApiProvider()
    }
}

/** The configuration backend's base URL: a setting (system property mb.config.url), its own host by default. */
val CONFIG_URL: String
    get() = System.getProperty("mb.config.url", "https://backend.example")
