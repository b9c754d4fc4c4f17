/*
 * Opens a playlist source as a BufferedReader, choosing a local reader or a UTF-8 HTTP download by
 * the form of the source, and validates a source by running M3uParser.validate over that reader.
 * Callers of openReader own the returned reader and must close it, while validateSource closes its
 * reader through use.
 */
package com.galtemex.tbdsports.data.iptv

import android.content.Context
import com.galtemex.tbdsports.data.network.SecureNetworkClient
import okhttp3.Request
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object PlaylistReader {

    /**
     * Sends a GET with a browser User-Agent through the shared download client. On a non-success
     * status or a missing body the response is closed and an IllegalStateException is thrown. On
     * success the response stays open until the reader is closed.
     */
    private fun openRemoteReader(url: String): BufferedReader {
        val request = Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
            )
            .build()

        val response = client.newCall(request).execute()
        return if (response.isSuccessful) {
            response.body?.let {
                BufferedReader(InputStreamReader(it.byteStream(), StandardCharsets.UTF_8))
            } ?: run {
                response.close()
                error("Playlist response was empty")
            }
        } else {
            response.close()
            error("Server error: ${response.code}")
        }
    }

    fun openReader(context: Context, source: String): BufferedReader {
        // The source is trimmed first, and a form that is neither local nor remote throws an
        // IllegalStateException carrying a user-facing message.
        val value = source.trim()
        return when {
            LocalM3uHelper.isLocalSource(value) -> LocalM3uHelper.openReader(context, value)
            LocalM3uHelper.isRemoteSource(value) -> openRemoteReader(value)
            else -> error("Enter a valid playlist source")
        }
    }

    private val client = SecureNetworkClient.downloadClient

    @Throws(IOException::class)
    fun validateSource(context: Context, source: String): String? {
        return openReader(context, source).use { reader ->
            M3uParser.validate(reader, source)
        }
    }

}
