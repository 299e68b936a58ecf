/*
 * Supplies the application and one shared ApiService, built with OkHttp, Gson parsing and RxJava
 * Observables.
 */
package com.evratix.thinksnsplus.base

import android.app.Application
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.source.remote.ApiService
import com.evratix.thinksnsplus.data.source.repository.AuthRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class AppModule(private val application: Application) {

    /**
     * Unscoped, but always returns the one instance passed to the constructor.
     */
    @Provides
    fun application(): Application = application

    /** The backend at the api_base_url setting; a logged-in call carries the stored token. */
    @Singleton
    @Provides
    fun apiService(authRepository: AuthRepository): ApiService {
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = authRepository.authBean?.token
                    val request = chain.request().newBuilder().header("Accept", "application/json")
                    // There is no Authorization header when nobody is logged in or the token is
                    // null or empty.
                    if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                    chain.proceed(request.build())
                }
                .build()
        // Retrofit rejects a base URL whose path does not end in a slash, throwing at build time.
        return Retrofit.Builder()
                .baseUrl(application.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }
}
