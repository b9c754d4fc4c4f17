/*
 * Holds two shared OkHttp clients, each built lazily on first use. The media client has 30-second
 * timeouts, follows redirects and rewrites request headers through the interceptor. The download
 * client copies those settings but has five-minute read and write timeouts. warmUp builds both
 * ahead of time.
 */
package com.galtemex.tbdsports.data.network

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object SecureNetworkClient {

    private val mediaClientInternal: OkHttpClient by lazy { buildMediaClient() }
    private val downloadClientInternal: OkHttpClient by lazy { buildDownloadClient() }

    class SecurityHeadersInterceptor : Interceptor {
        /**
         * header() replaces any existing value, so a caller's User-Agent and Accept are
         * overwritten. Setting Accept-Encoding to identity also stops OkHttp from adding gzip and
         * decompressing responses transparently.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val request = original.newBuilder().apply {
                header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                header("Accept", "*/*")
                header("Accept-Encoding", "identity")
                removeHeader("Proxy-Authorization")
            }.build()
            return chain.proceed(request)
        }
    }

    private fun buildMediaClient(): OkHttpClient {
        val b = OkHttpClient.Builder()
        b.connectTimeout(30, TimeUnit.SECONDS)
        b.readTimeout(30, TimeUnit.SECONDS)
        b.writeTimeout(30, TimeUnit.SECONDS)
        b.followRedirects(true)
        b.followSslRedirects(true)
        b.interceptors().add(SecurityHeadersInterceptor())
        return b.build()
    }

    private fun buildDownloadClient(): OkHttpClient {
        // Copy every setting of a fresh media client, then lengthen two of its timeouts
        val b = buildMediaClient().newBuilder()
        b.readTimeout(5, TimeUnit.MINUTES)
        b.writeTimeout(5, TimeUnit.MINUTES)
        return b.build()
    }

    // Forces both lazily built clients to be created
    fun warmUp() { mediaClientInternal; downloadClientInternal }

    val mediaClient: OkHttpClient get() = mediaClientInternal
    val downloadClient: OkHttpClient get() = downloadClientInternal
}
