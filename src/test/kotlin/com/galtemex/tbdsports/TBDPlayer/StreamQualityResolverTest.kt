/*
 * Checks how StreamQualityResolver builds labelled quality options and a selected index. It starts
 * either from a playlist channel with its same-named siblings, or from a live match's list of
 * sources. shown() reduces each result to its labels and selected index, so one equality covers
 * both.
 */
package com.galtemex.tbdsports.TBDPlayer

import com.galtemex.tbdsports.data.iptv.ChannelEntity
import com.galtemex.tbdsports.data.livesports.LiveStreamSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamQualityResolverTest {

    private fun channel(id: Long, name: String, playlistId: Long = 1) =
        ChannelEntity(id, playlistId, name, "http://tv.example/$id", null, null)

    private fun StreamQualityResult.shown() = options.map { it.label } to selectedIndex

    @Test
    fun sameNamedSiblingsOnThePlaylistBecomeQualitiesBestFirst() {
        val hd = channel(1, "News HD")
        val sd = channel(2, "News SD")
        // Channel 3 shares the base name but sits on playlist 2, and channel 4 has another base
        // name. Neither becomes a quality of News.
        val candidates = listOf(hd, sd, channel(3, "News FHD", playlistId = 2), channel(4, "Sports HD"))

        // HD is listed before SD whichever one is opened. Only the selected index follows the
        // opened channel.
        assertEquals(listOf("HD", "SD") to 0, StreamQualityResolver.fromChannel(hd, candidates).shown())
        assertEquals(listOf("HD", "SD") to 1, StreamQualityResolver.fromChannel(sd, candidates).shown())
        // Without a second quality only the channel itself is offered.
        assertEquals(listOf("HD") to 0, StreamQualityResolver.fromChannel(hd, listOf(hd, channel(4, "Sports SD"))).shown())
    }

    @Test
    fun liveSourcesKeepTheirOrderAndTheRequestedOneIsSelected() {
        val sources = listOf(
            LiveStreamSource("Main", "http://tv.example/a"),
            LiveStreamSource("not a url", "rtmp://tv.example/b"),
            LiveStreamSource("", "http://tv.example/c"),
        )
        // Index 2 asks for the third source. The second source is left out, so two options remain
        // and the requested one lands at index 1. Its blank title is labelled by its original
        // position, Server 3.
        val result = StreamQualityResolver.fromLiveSources(sources, 2)
        assertEquals(listOf("Main", "Server 3") to 1, result.shown())
        assertEquals("http://tv.example/c", result.activeOption?.streamUrl)
    }
}
