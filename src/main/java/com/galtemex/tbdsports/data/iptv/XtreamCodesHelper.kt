/*
 * Converts between an Xtream Codes server, username and password and the get.php M3U URL that
 * carries them. buildM3uUrl validates and normalizes its inputs and reports problems as failed
 * Results with user-facing messages. parseCredentials goes the other way and returns null for any
 * URL that is not a get.php link with non-blank credentials. displayLabel uses it to build a short
 * label.
 */
package com.galtemex.tbdsports.data.iptv

import android.net.Uri

/** Builds and parses Xtream Codes M3U URLs from server + username + password. */
object XtreamCodesHelper {

    fun normalizeServer(input: String): String? {
        var value = input.trim()
        if (value.isBlank()) return null
        if (!value.startsWith("http://", ignoreCase = true) &&
            !value.startsWith("https://", ignoreCase = true)
        ) {
            value = "http://$value"
        }
        val uri = Uri.parse(value)
        if (uri.host.isNullOrBlank()) return null
        value = value.replace(Regex("/get\\.php/?$", RegexOption.IGNORE_CASE), "")
        value = value.trimEnd('/')
        return value.takeIf { it.isNotBlank() }
    }

    fun buildM3uUrl(server: String, username: String, password: String): Result<String> {
        val base = normalizeServer(server) ?: return Result.failure(
            IllegalArgumentException("Enter a valid server URL"),
        )
        val user = username.trim()
        val pass = password.trim()
        if (user.isBlank()) return Result.failure(IllegalArgumentException("Enter username"))
        if (pass.isBlank()) return Result.failure(IllegalArgumentException("Enter password"))

        val getPhp = if (base.endsWith("/")) "${base}get.php" else "$base/get.php"
        val url = buildString {
            append(getPhp)
            append("?username=")
            // Uri.encode percent-escapes reserved characters such as & or = so they cannot split
            // the query.
            append(Uri.encode(user))
            append("&password=")
            append(Uri.encode(pass))
            append("&type=m3u_plus&output=ts")
        }
        return Result.success(url)
    }

    fun parseCredentials(m3uUrl: String): XtreamCredentials? {
        val uri = runCatching { Uri.parse(m3uUrl.trim()) }.getOrNull() ?: return null
        val path = uri.path.orEmpty()
        if (!path.endsWith("get.php", ignoreCase = true)) return null
        val server = "${uri.scheme}://${uri.authority}".trimEnd('/')
        val username = uri.getQueryParameter("username")?.trim().orEmpty()
        val password = uri.getQueryParameter("password")?.trim().orEmpty()
        if (username.isBlank() || password.isBlank()) return null
        return XtreamCredentials(server = server, username = username, password = password)
    }

    fun displayLabel(url: String): String {
        val creds = parseCredentials(url) ?: return url
        return "${creds.username} @ ${creds.server}"
    }
}
