/*
 * Unit tests for M3uParser. parse streams channels to a callback, takes ids from a provider and
 * returns a count; validate returns null for a usable playlist or an error message otherwise. The
 * shared playlist mixes absolute, path-relative, root-relative and protocol-relative URLs, an
 * entry with no URL line, and adult-sounding groups.
 */
package com.galtemex.tbdsports.data.iptv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader

class M3uParserTest {

    /**
     * The third EXTINF is followed directly by another EXTINF, so it has no stream. The five
     * entries are expected to yield four channels.
     */
    private val playlist = """
        #EXTM3U
        #EXTINF:-1 tvg-logo="http://logos.test/one.png" group-title="Sports",Sport One
        http://streams.test/live/one.m3u8
        #EXTINF:-1 tvg-logo="/img/news.png" group-title="",World News
        news/two.m3u8
        #EXTINF:-1 group-title="Movies",Broken Entry Without A Url
        #EXTINF:-1 tvg-logo='//cdn.test/x.png' group-title="Adults Only",Late Night
        http://streams.test/live/three.m3u8
        #EXTINF:-1 group-title="Cinema, 18+",Night Movie
        http://streams.test/live/four.m3u8
    """.trimIndent()

    private fun reader(text: String) = BufferedReader(StringReader(text))

    @Test
    fun parseBuildsTheChannelsThatTheImportStores() {
        // The ids start at 100 and rise once per call. The expected ids run 100–103 with no gap,
        // so the entry without a URL must not consume one.
        var nextId = 100L
        val channels = mutableListOf<ChannelEntity>()
        val count = M3uParser.parse(
            reader(playlist), playlistId = 7, sourceUrl = "http://host.test/lists/main.m3u",
            idProvider = { nextId++ }, onChannel = { channels += it }
        )

        assertEquals(4, count)
        assertEquals(
            listOf(
                ChannelEntity(100, 7, "Sport One", "http://streams.test/live/one.m3u8", "Sports",
                    "http://logos.test/one.png", "Sports", false),
                ChannelEntity(101, 7, "World News", "http://host.test/lists/news/two.m3u8", null,
                    "http://host.test/img/news.png", "News", false),
                ChannelEntity(102, 7, "Late Night", "http://streams.test/live/three.m3u8", "Adults Only",
                    "https://cdn.test/x.png", "Adults Only", true),
                ChannelEntity(103, 7, "Night Movie", "http://streams.test/live/four.m3u8", "Cinema, 18+",
                    null, "Cinema, 18+", true),
            ),
            channels
        )
    }

    @Test
    fun aBareUrlBecomesOneLiveChannelAndMaxChannelsStops() {
        val bare = mutableListOf<ChannelEntity>()
        // A file with only a URL and no #EXTM3U header gives one channel named "Live Channel".
        M3uParser.parse(reader("http://streams.test/only.ts"), 1, "http://h.test/p.m3u", { 1 }, onChannel = { bare += it })
        assertEquals(listOf("Live Channel" to "http://streams.test/only.ts"), bare.map { it.name to it.streamUrl })

        // maxChannels = 1 caps the count at 1, although the playlist holds four usable entries.
        assertEquals(1, M3uParser.parse(reader(playlist), 1, "http://h.test/p.m3u", { 1 }, maxChannels = 1))
    }

    @Test
    fun validateAcceptsAPlaylistAndRejectsWhatIsNotOne() {
        // The cases run as follows. Whitespace only is reported as empty; HTML, JSON, or a header
        // whose EXTINF lines have no URLs is invalid; a header with nothing but a comment has no
        // channels.
        assertNull(M3uParser.validate(reader(playlist), "http://h.test/p.m3u"))
        assertEquals("Playlist file is empty", M3uParser.validate(reader("  \n"), "http://h.test/p.m3u"))
        assertEquals("Invalid M3U file", M3uParser.validate(reader("<!DOCTYPE html><html></html>"), "http://h.test/p.m3u"))
        assertEquals("Invalid M3U file", M3uParser.validate(reader("{\"channels\": []}"), "http://h.test/p.m3u"))
        assertEquals("Invalid M3U file", M3uParser.validate(reader("#EXTM3U\n#EXTINF:-1,A\n#EXTINF:-1,B"), "http://h.test/p.m3u"))
        assertEquals("No channels found in playlist", M3uParser.validate(reader("#EXTM3U\n# just a comment"), "http://h.test/p.m3u"))
    }
}
