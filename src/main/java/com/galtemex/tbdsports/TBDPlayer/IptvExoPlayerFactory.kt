/*
 * Builds ExoPlayer instances that fetch streams over HTTP with a fixed mobile-browser user agent,
 * 30-second connect and read timeouts and cross-protocol redirects allowed. When a referer is
 * given, Referer and Origin headers are added to every request. The HTTP data source factory is
 * wrapped in a media source factory. That and a renderers factory with decoder fallback go to the
 * player builder. buildMediaItem turns a URL into a MediaItem, kept apart from player creation.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.content.Context
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

@OptIn(UnstableApi::class)
internal object IptvExoPlayerFactory {

    fun buildMediaItem(streamUrl: String): MediaItem = MediaItem.fromUri(streamUrl)

    fun create(context: Context, referer: String? = null): ExoPlayer {
        val appContext = context.applicationContext
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(
                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
            )
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(30000)
            .setReadTimeoutMs(30000)

        val headers = buildRequestProperties(referer)
        if (headers.isNotEmpty()) {
            // Skipped when there is no referer, so the factory's default request properties stay
            // untouched.
            httpDataSourceFactory.setDefaultRequestProperties(headers)
        }

        val renderersFactory = DefaultRenderersFactory(appContext)
            .setEnableDecoderFallback(true)

        val mediaSourceFactory = DefaultMediaSourceFactory(appContext)
            .setDataSourceFactory(httpDataSourceFactory)

        val player = ExoPlayer.Builder(appContext, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        // The true argument makes the player manage audio focus itself.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            true
        )

        return player
    }

    private fun buildRequestProperties(referer: String?): Map<String, String> {
        // A null, empty or whitespace-only referer yields no extra headers at all.
        val ref = referer?.takeIf { it.isNotBlank() } ?: return emptyMap()
        // Origin is scheme://host of the referer, or the referer itself if it has no scheme or host
        val origin = runCatching {
            val uri = Uri.parse(ref)
            "${uri.scheme!!}://${uri.host!!}"
        }.getOrDefault(ref)
        return mapOf("Referer" to ref, "Origin" to origin)
    }
}
