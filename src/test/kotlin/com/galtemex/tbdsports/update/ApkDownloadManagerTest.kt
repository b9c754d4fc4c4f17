/*
 * Downloads from a local HTTP server into the app's cache and checks the saved file, the progress
 * sequence and the error message for a 404. download returns a Result: a file on success, or an
 * exception carrying the HTTP status.
 */
package com.galtemex.tbdsports.update

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ApkDownloadManagerTest {

    /**
     * 200,000 bytes, large enough that progress is reported several times.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        createContext("/missing.apk") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        start()
    }
    /**
     * Read after start, once the system has assigned the port.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun aDownloadReportsProgressAndLeavesTheApkInTheSharedFolder() {
        val progress = mutableListOf<Int>()
        val file = runBlocking {
            ApkDownloadManager(context).download("$base/app.apk", 42) { progress += it }
        }.getOrThrow()

        // The file name carries the versionCode passed in, here 42.
        assertEquals(File(context.cacheDir, "updates/tbdsports-42.apk"), file)
        assertTrue(apk.contentEquals(file.readBytes()))
        assertEquals(100, progress.last())
        // More than two updates, so progress is reported along the way, not just at the end.
        assertTrue(progress.size > 2)
        // The list equals its sorted, deduplicated self only if it strictly increases, e.g. 10,
        // 40, 100.
        assertEquals(progress.sorted().distinct(), progress)
    }

    @Test
    fun aMissingApkFailsWithTheHttpStatus() {
        val result = runBlocking {
            ApkDownloadManager(context).download("$base/missing.apk", 43) {}
        }
        // The HTTP status appears in the failure message.
        assertEquals("Download failed (HTTP 404)", result.exceptionOrNull()?.message)
    }
}
