/*
 * Builds one shared Retrofit service over OkHttp against Env's /api prefix. Each request passes
 * the interceptors in the order they are added. The auth step adds a bearer token read from the
 * "elrevan" preferences. The report step tags analysis paths with two fixed headers. The logging
 * step prints bodies only in development, with Authorization redacted.
 */
package com.elrevan.api

import android.content.Context

import com.elrevan.Env
import com.elrevan.ElrevanApplication

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /** 开发环境下使用较短的连接超时 */
    private val connectTimeoutSec: Long =
        if (Env.getEnv() == Env.ENV_DEVELOPMENT) 10 else 30

    private val authInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        // Before the application context exists, requests go out without a token.
        val ctx = ElrevanApplication.appContext ?: return@Interceptor chain.proceed(request)
        // A missing or whitespace-only token becomes empty, so no header is added.
        val token = ctx.getSharedPreferences("elrevan", Context.MODE_PRIVATE).getString("token", null)?.trim() ?: ""
        val newRequest = if (token.isNotEmpty()) {
            request.newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            request
        }
        chain.proceed(newRequest)
    }

    /** 报告类请求（analyze、deduct-preview、analysis list/status）加 x-report-unlock + x-personality-type */
    private val reportUnlockInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        val path = request.url.encodedPath
        // Matching uses the encoded path. For example, a path ending in /analyze or containing
        // /analyze/deduct-preview matches, while /analysis/list/extra does not.
        val isReportPath = path.endsWith("/analyze") ||
            path.contains("/analyze/deduct-preview") ||
            path.endsWith("/analysis/list") ||
            path.endsWith("/analysis/status")
        val newRequest = if (isReportPath) {
            request.newBuilder()
                .header("x-report-unlock", "1")
                .header("x-personality-type", "1")
                .build()
        } else request
        chain.proceed(newRequest)
    }

    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(connectTimeoutSec, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(reportUnlockInterceptor)
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = if (Env.getEnv() == Env.ENV_DEVELOPMENT) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
        })
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Env.getApiPrefix() + "/")
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val api: ApiService = retrofit.create(ApiService::class.java)
}
