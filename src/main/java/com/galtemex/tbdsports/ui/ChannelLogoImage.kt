/*
 * Builds a Coil request for a channel logo. It sends a browser User-Agent and Accept header and
 * sets the Referer to the logo URL's own origin.
 */
package com.galtemex.tbdsports.ui

import android.content.Context

import coil.request.ImageRequest

import java.net.URI

fun buildChannelLogoRequest(context: Context, logoUrl: String): ImageRequest {
    val referer = runCatching {
        val uri = URI(logoUrl)
        "${uri.scheme}://${uri.host}/"
    }.getOrNull()

    return ImageRequest.Builder(context)
        .data(logoUrl)
        .crossfade(true)
        .allowHardware(true)
        .diskCacheKey(logoUrl)
        .memoryCacheKey(logoUrl)
        .apply {
            setHeader(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36",
            )
            setHeader("Accept", "image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8")
            if (referer != null) {
                setHeader("Referer", referer)
            }
        }
        .build()
}
