/*
 * Configures the HTTP client and the Gson instance inherited from HttpClientFactory, then builds
 * the Retrofit implementation of ApiContract on top of them.
 */
package io.meltelor.spectr.network.api

import com.syvania.core.network.HttpClientFactory
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitClient : HttpClientFactory() {
    /**
     * This block must stay above retrofit, because Kotlin runs initializers in declaration order
     * and retrofit reads client and gson.
     */
    init {
        client = createClientBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

        gson = createGson().create()
    }

    private val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "https://functions.example"))
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    val api = retrofit.create(ApiContract::class.java)
}
