package com.galtemex.tbdsports.data.network

import java.util.concurrent.TimeUnit

import unnamed.an0
import unnamed.bu0
import unnamed.e80
import unnamed.f80
import unnamed.gf1
import unnamed.rw0
import unnamed.t30
import unnamed.zm0

/**
 * Each client is built once on first access and then shared by every caller.
 */
object SecureNetworkClient {

    private val mediaClientInternal: an0 by lazy { buildMediaClient() }
    private val downloadClientInternal: an0 by lazy { buildDownloadClient() }

    /**
     * The header values ask for any content type and, through identity, an uncompressed body. The
     * User-Agent is a fixed browser-style string.
     */
    class SecurityHeadersInterceptor : f80 {
        override fun intercept(chain: e80): rw0 {
            val original = (chain as bu0).e
            val request = original.b().apply {
                c("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                c("Accept", "*/*")
                c("Accept-Encoding", "identity")
                (d as t30).e("Proxy-Authorization")
            }.a()
            return chain.b(request)
        }
    }

    private fun buildMediaClient(): an0 {
        val b = zm0()
        b.v = gf1.b(30, TimeUnit.SECONDS)
        b.w = gf1.b(30, TimeUnit.SECONDS)
        b.x = gf1.b(30, TimeUnit.SECONDS)
        b.h = true
        b.i = true
        b.c.add(SecurityHeadersInterceptor())
        return an0(b)
    }

    private fun buildDownloadClient(): an0 {
        val base = buildMediaClient()
        // Copy every setting of a fresh media client, then lengthen two of its timeouts
        val b = zm0()
        b.a = base.b
        b.b = base.c_2
        b.c += base.d
        b.d += base.e
        b.e = base.f
        b.f = base.g
        b.g = base.h
        b.h = base.i
        b.i = base.j
        b.j = base.k
        b.k = base.l
        b.l = base.m
        b.m = base.n
        b.n = base.o
        b.o = base.p
        b.p = base.q
        b.q = base.r
        b.r = base.s
        b.s = base.t
        b.t = base.u
        b.u = base.v
        b.v = base.w
        b.w = base.x
        b.x = base.y
        b.y = base.z
        b.z = base.A
        // These assignments must follow the copy, or the copied values would overwrite them. Five
        // minutes is 300,000 ms, against 30 s for media.
        b.w = gf1.b(5, TimeUnit.MINUTES)
        b.x = gf1.b(5, TimeUnit.MINUTES)
        return an0(b)
    }

    // Forces both lazily built clients to be created
    fun warmUp() { mediaClientInternal; downloadClientInternal }

    val mediaClient: an0 get() = mediaClientInternal
    val downloadClient: an0 get() = downloadClientInternal
}
