/*
 * Test scaffolding for the live-sports tests: an HTTP server that returns the parameters map as
 * one JSON object at /remote_config.json, builders for live_streams JSON, and a loop that pumps
 * Robolectric's main looper until a condition holds.
 */
package com.galtemex.tbdsports.data.livesports

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.net.InetSocketAddress

/** Serves a Remote Config parameter map on 127.0.0.1 and points the stand-in's URL setting at it. */
class RemoteConfigServer : Closeable {
    @Volatile
    var parameters: Map<String, String> = emptyMap()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/remote_config.json") { exchange ->
            val body = JSONObject(parameters).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    init {
        // This runs after the server has started, and the last server constructed wins the
        // property.
        System.setProperty("remote.config.url", "http://127.0.0.1:${server.address.port}/remote_config.json")
    }

    override fun close() = server.stop(0)
}

/** A `live_streams` entry with one channel. */
fun match(id: String, title: String, kickoffAtMs: Long? = null, endsAtMs: Long? = null, live: Boolean = false): JSONObject =
    JSONObject()
        .put("id", id)
        .put("groupTitle", title)
        .put("league", "Premier League")
        .put("live", live)
        .put("channels", JSONArray().put(JSONObject().put("title", "HD").put("url", "http://127.0.0.1:1/$id.m3u8")))
        .apply {
            // Null times are left out rather than written, so entries can lack these keys.
            kickoffAtMs?.let { put("kickoffAtMs", it) }
            endsAtMs?.let { put("endsAtMs", it) }
        }

/**
 * Returns JSON array text, used as the string value of a parameter.
 */
fun streams(vararg matches: JSONObject): String = JSONArray(matches.toList()).toString()

/** Runs the main looper until [condition] holds, while the repository works on its own threads. */
fun idleUntil(condition: () -> Boolean) {
    // After 10 s, check throws IllegalStateException("timed out").
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // The sleep gives background threads time to work, and idle() then runs whatever they
        // posted to the main thread.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
