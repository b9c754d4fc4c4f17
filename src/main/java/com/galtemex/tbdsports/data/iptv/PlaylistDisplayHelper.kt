/*
 * Builds a short readable label for a playlist source. Xtream credentials show as "user @ server",
 * local sources use the local helper's display name, and anything else is shortened.
 */
package com.galtemex.tbdsports.data.iptv

import android.content.Context
import android.net.Uri

object PlaylistDisplayHelper {
    fun label(context: Context, source: String): String {
        XtreamCodesHelper.parseCredentials(source)?.let { credentials ->
            return "${credentials.username} @ ${credentials.server}"
        }
        return when {
            LocalM3uHelper.isLocalSource(source) -> LocalM3uHelper.displayName(context, source)
            else -> shortSourceLabel(source)
        }
    }

    private fun shortSourceLabel(source: String): String {
        val trimmed = source.trim()
        if (trimmed.isBlank()) return "M3U Link"

        return runCatching {
            val host = Uri.parse(trimmed).host
            host?.removePrefix("www.")?.takeIf { it.isNotBlank() }
                ?: if (trimmed.length <= 32) trimmed else trimmed.take(28) + "..."
        }.getOrElse {
            if (trimmed.length <= 32) trimmed else trimmed.take(28) + "..."
        }
    }
}
