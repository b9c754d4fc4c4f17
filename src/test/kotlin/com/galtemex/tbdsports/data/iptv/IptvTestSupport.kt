package com.galtemex.tbdsports.data.iptv

import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.galtemex.tbdsports.data.iptv.db.IptvDatabase
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** Serves playlists from 127.0.0.1: request path (with query) to body; anything else is a 404. */
class PlaylistServer {
    val bodies = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = bodies[exchange.requestURI.toString()]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    val host get() = "127.0.0.1:${server.address.port}"
    fun url(path: String) = "http://$host$path"
    fun serve(path: String, body: String): String = url(path).also { bodies[path] = body }
    fun stop() = server.stop(0)
}

fun m3u(vararg channels: Pair<String, String>) = buildString {
    append("#EXTM3U\n")
    channels.forEach { (name, group) ->
        append("#EXTINF:-1 group-title=\"$group\",$name\n")
        append("http://streams.test/${name.replace(' ', '_')}.m3u8\n")
    }
}

/**
 * The app keeps one repository, one database and one view-model factory (holding the application)
 * per process; each test starts as a new process.
 */
fun resetIptvSingletons() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    AdultChannelFilter.clearCache()
    IptvRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val db = IptvDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (db.get(null) as IptvDatabase?)?.close()
    db.set(null, null)
}

/** Waits for the background import of a just-added playlist; returns its channel count. */
suspend fun IptvRepository.awaitImport(id: Long): Int = withTimeout(20_000) {
    val (count, error) = combine(playlists, playlistSyncErrors) { list, errors ->
        list.find { it.id == id }?.channelCount?.takeIf { it > 0 } to errors[id]
    }.first { it.first != null || it.second != null }
    check(error == null) { error!! }
    count!!
}

/** The first loaded page of a paged list, as the screens would show it. */
suspend fun <T : Any> Flow<PagingData<T>>.items(): List<T> = coroutineScope {
    val presenter = object : PagingDataPresenter<T>(mainContext = Dispatchers.Unconfined) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    val shown = CompletableDeferred<Unit>()
    presenter.addOnPagesUpdatedListener { shown.complete(Unit) }
    val job = launch { presenter.collectFrom(first()) }
    withTimeout(20_000) { shown.await() }
    job.cancel()
    presenter.snapshot().items
}
