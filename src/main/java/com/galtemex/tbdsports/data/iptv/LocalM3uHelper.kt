package com.galtemex.tbdsports.data.iptv

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object LocalM3uHelper {

    fun isLocalSource(source: String): Boolean {
        val trimmed = source.trim()
        return trimmed.startsWith("content://", ignoreCase = true) ||
            trimmed.startsWith("file://", ignoreCase = true)
    }

    fun isRemoteSource(source: String): Boolean {
        val trimmed = source.trim()
        return trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true)
    }

    fun isValidSource(source: String): Boolean = isRemoteSource(source) || isLocalSource(source)

    fun displayName(context: Context, source: String): String {
        val trimmed = source.trim()
        // A source that is not local is shown as its own trimmed text.
        if (!isLocalSource(trimmed)) return trimmed
        // Any exception from the query, as well as a null or blank result, falls back to "Local
        // M3U file".
        return runCatching {
            when {
                trimmed.startsWith("content://", ignoreCase = true) ->
                    queryDisplayName(context, Uri.parse(trimmed))
                trimmed.startsWith("file://", ignoreCase = true) ->
                    Uri.parse(trimmed).lastPathSegment
                else -> null
            }
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: "Local M3U file"
    }

    /**
     * "sports.m3u" gives "sports", and a name without a dot stays whole. ".m3u" leaves an empty
     * base and so becomes "My Playlist".
     */
    fun defaultPlaylistName(fileName: String): String {
        val base = fileName.substringBeforeLast('.')
        if (base.isBlank()) return "My Playlist"
        return base
    }

    /** Keeps read access to a picked document across restarts; throws when the grant cannot be taken. */
    fun persistReadPermission(context: Context, uri: Uri) {
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Handles local schemes only. An http or https source reaches the error branch.
     */
    fun openReader(context: Context, source: String): BufferedReader {
        val trimmed = source.trim()
        return when {
            trimmed.startsWith("content://", ignoreCase = true) ->
                openContentReader(context, Uri.parse(trimmed))
            trimmed.startsWith("file://", ignoreCase = true) ->
                openFileReader(Uri.parse(trimmed))
            else -> error("Unsupported local playlist source")
        }
    }

    private fun openContentReader(context: Context, uri: Uri): BufferedReader {
        // openInputStream may return null, and this is turned into the same error message that the
        // file branch uses.
        val stream = context.contentResolver.openInputStream(uri)
            ?: error("Unable to read playlist file")
        return BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
    }

    private fun openFileReader(uri: Uri): BufferedReader {
        // A file URI without a path cannot be opened, so it fails before any file access.
        val path = uri.path ?: error("Unable to read playlist file")
        val file = java.io.File(path)
        if (!file.exists() || !file.canRead()) error("Unable to read playlist file")
        return BufferedReader(
            InputStreamReader(java.io.FileInputStream(file), Charsets.UTF_8),
            8192
        )
    }

    private fun queryDisplayName(context: Context, uri: Uri): String? {
        // Only the exact lowercase scheme "content" is queried. Any other scheme falls through to
        // the last path segment.
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    // An empty cursor fails moveToFirst, and then the last path segment is used.
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index)
                    }
                }
        }
        return uri.lastPathSegment
    }
}
