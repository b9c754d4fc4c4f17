/*
 * Exercises IptvRepository against a local PlaylistServer and real files under Robolectric. It
 * covers importing URL, file and login-based sources, browsing, search, saved items, recently
 * watched, refresh, update, delete and clear. It also covers refused sources and the upgrade of an
 * old database and of a legacy JSON store. The repository is a singleton reset before and after
 * every test, and repo is created lazily, so each test gets a fresh instance. add waits for the
 * background import, so channels can be read as soon as it returns. Paged results are flattened
 * with items() to compare plain lists.
 */
package com.galtemex.tbdsports.data.iptv

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.galtemex.tbdsports.data.AppErrorMessages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IptvRepositoryTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val server = PlaylistServer()
    /**
     * Lazy, so the migration tests can write their old database or JSON file before the repository
     * opens storage.
     */
    private val repo by lazy { IptvRepository.get(context) }

    /**
     * Pairs are channel name and group title. The Adults Only group marks the adult channel.
     */
    private val sportsAndNews = m3u("Arena One" to "Sports", "Arena Two" to "Sky Sports", "BBC World" to "News",
        "Late Show" to "Adults Only")

    @Before fun setUp() = resetIptvSingletons()

    @After fun tearDown() {
        server.stop()
        resetIptvSingletons()
    }

    private suspend fun add(name: String, url: String): Long =
        repo.addPlaylist(name, url).getOrThrow().also { repo.awaitImport(it) }

    private fun names(list: List<ChannelEntity>) = list.map { it.name }

    @Test
    fun m3uUrlPlaylistIsImportedAndBrowsedByCategoryAndSearch() = runBlocking {
        val id = add("Mine", server.serve("/list.m3u", sportsAndNews))

        // channelCount counts all four channels, the adult one included.
        assertEquals(4, repo.playlists.value.single().channelCount)
        // The adult channel is stored but never browsed, counted or found.
        assertEquals(listOf("Arena One", "Arena Two", "BBC World"),
            names(repo.pagedPlaylistChannels(id, "", false, null).items()))
        // The Sky Sports group is counted under Sports, giving two there and one for News.
        assertEquals(listOf(CategorySummary("Sports", 2), CategorySummary("News", 1)),
            withContext(Dispatchers.IO) { repo.getCategorySummaries(id) })
        assertEquals(listOf("Arena One", "Arena Two"),
            names(repo.pagedPlaylistChannels(id, "", false, "Sports").items()))
        // The query is trimmed and matched within names regardless of case.
        assertEquals(listOf("Arena Two"), names(repo.pagedPlaylistChannels(id, " two ", false, null).items()))
        // Query and category must both match.
        assertEquals(emptyList<String>(), names(repo.pagedPlaylistChannels(id, "bbc", false, "Sports").items()))
        // % is matched literally, not as a wildcard.
        assertEquals(emptyList<String>(), names(repo.pagedPlaylistChannels(id, "%", false, null).items()))
        // late matches only the adult channel, so nothing is returned.
        assertEquals(emptyList<String>(), names(repo.pagedPlaylistChannels(id, "late", false, null).items()))
        assertFalse(repo.isPlaylistAdultFiltered(id))

        // Search covers all playlists and pairs each match with the name of its playlist.
        val found = repo.pagedSearchResults("arena").items()
        assertEquals(listOf("Arena One" to "Mine", "Arena Two" to "Mine"), found.map { it.channel.name to it.playlistName })
    }

    @Test
    fun localFileAndXtreamLoginPlaylistsAreImported() = runBlocking {
        val file = File(context.filesDir, "local.m3u").apply { writeText(m3u("Kids Zone" to "Kids")) }
        val localId = add("Local", Uri.fromFile(file).toString())
        assertEquals(listOf("Kids Zone"), names(repo.pagedPlaylistChannels(localId, "", false, null).items()))

        // The key is the exact path and query the login URL requests, with & in the password sent
        // as %26.
        server.bodies["/get.php?username=joe&password=s%26cret&type=m3u_plus&output=ts"] = m3u("Film One" to "Movies")
        val url = XtreamCodesHelper.buildM3uUrl(server.host, "joe", "s&cret").getOrThrow()
        val xtreamId = add("Xtream", url)
        assertEquals(listOf("Film One"), names(repo.pagedPlaylistChannels(xtreamId, "", false, null).items()))
        // parseCredentials recovers the http host, the user and the unescaped password from the
        // stored URL.
        assertEquals(XtreamCredentials("http://${server.host}", "joe", "s&cret"),
            XtreamCodesHelper.parseCredentials(repo.playlists.value.first { it.id == xtreamId }.url))
        // The same login in another URL shape is the same source.
        server.bodies["/get.php?password=s%26cret&username=joe"] = m3u("Film One" to "Movies")
        val again = repo.addPlaylist("Again", server.url("/get.php?password=s%26cret&username=joe"))
        // AppErrorMessages.map turns the failure into the message compared here.
        assertEquals(AppErrorMessages.DUPLICATE_PLAYLIST, AppErrorMessages.map(again.exceptionOrNull()!!))
    }

    @Test
    fun refreshAndUpdateFollowTheSource() = runBlocking {
        val url = server.serve("/a.m3u", m3u("One" to "News"))
        val id = add("A", url)
        server.bodies["/a.m3u"] = m3u("One" to "News", "Two" to "News")

        // refresh reloads from the same URL and returns the new channel count, 2.
        assertEquals(2, repo.refreshPlaylist(id).getOrThrow())
        assertEquals(listOf("One", "Two"), names(repo.pagedPlaylistChannels(id, "", false, null).items()))

        val other = server.serve("/b.m3u", m3u("Three" to "Music"))
        // update trims the name, stores the new URL and reimports from it, returning 1 channel.
        assertEquals(1, repo.updatePlaylist(id, " Renamed ", other).getOrThrow())
        // Name, URL and count are checked. addedAt is read back from the stored row.
        assertEquals(PlaylistEntity(id, "Renamed", other, 1, repo.playlists.value.single().addedAt),
            repo.playlists.value.single())
        assertEquals(listOf("Three"), names(repo.pagedPlaylistChannels(id, "", false, null).items()))

        // With its body removed, the path is no longer served. The refresh fails with
        // SERVER_ERROR.
        server.bodies.remove("/b.m3u")
        val failed = repo.refreshPlaylist(id)
        assertEquals(AppErrorMessages.SERVER_ERROR, AppErrorMessages.map(failed.exceptionOrNull()!!))
        // A failed refresh keeps the channels that were there.
        assertEquals(listOf("Three"), names(repo.pagedPlaylistChannels(id, "", false, null).items()))
    }

    @Test
    fun savedChannelsAndPlaylistsToggle() = runBlocking {
        val id = add("Mine", server.serve("/list.m3u", sportsAndNews))
        // Narrows the list to the single channel to save.
        val bbc = repo.pagedPlaylistChannels(id, "bbc", false, null).items().single()

        // A saved channel is keyed by playlist id and stream URL. The first toggle saves it and
        // returns true, the second removes it and returns false.
        assertTrue(repo.toggleSavedChannel(id, bbc.streamUrl))
        assertTrue(repo.isChannelSaved(bbc))
        // true lists only saved channels. With Sports as the category, the saved News channel
        // drops out.
        assertEquals(listOf("BBC World"), names(repo.pagedPlaylistChannels(id, "", true, null).items()))
        assertEquals(emptyList<String>(), names(repo.pagedPlaylistChannels(id, "", true, "Sports").items()))
        assertFalse(repo.toggleSavedChannel(id, bbc.streamUrl))
        assertEquals(emptySet<String>(), repo.savedChannelKeys.value)
        assertEquals(emptyList<String>(), names(repo.pagedPlaylistChannels(id, "", true, null).items()))

        assertTrue(repo.toggleSavedPlaylist(id))
        assertEquals(setOf(id), repo.savedPlaylistIds.value)
        assertFalse(repo.toggleSavedPlaylist(id))
        assertFalse(repo.isPlaylistSaved(id))
    }

    @Test
    fun recentlyWatchedKeepsTheLatestFifteenNewestFirst() = runBlocking {
        // 17 channels, two more than the 15 kept.
        val channels = (1..17).map { "Channel $it" to "News" }.toTypedArray()
        val id = add("Many", server.serve("/many.m3u", m3u(*channels)))
        val ids = repo.pagedPlaylistChannels(id, "", false, null).items().sortedBy { it.id }.map { it.id }
        // Each watch waits until the flow shows that channel first, so records are applied in
        // order.
        val watch: suspend (Long) -> Unit = { channelId ->
            repo.recordRecentlyWatched(channelId)
            withTimeout(10_000) { repo.recentlyWatched.first { it.firstOrNull()?.id == channelId } }
        }
        ids.forEach { watch(it) }
        watch(ids[5])

        val recent = repo.recentlyWatched.value.map { it.id }
        // After 17 watches the list holds the 17th down to the 3rd, with the first two dropped.
        // Rewatching the sixth moves it to the front without a duplicate, so the count stays at
        // 15.
        assertEquals(listOf(ids[5]) + ids.drop(2).reversed().filter { it != ids[5] }, recent)
        repo.clearRecentlyWatched()
        assertEquals(emptyList<ChannelEntity>(), repo.recentlyWatched.value)
    }

    @Test
    fun deleteAndClearAllRemoveEverythingOfTheirPlaylists() = runBlocking {
        // Keep has its own arena channel, so the search after the delete finds only that one.
        val keep = add("Keep", server.serve("/keep.m3u", m3u("Arena Keep" to "Sports")))
        val gone = add("Gone", server.serve("/gone.m3u", sportsAndNews))
        val arena = repo.pagedPlaylistChannels(gone, "arena one", false, null).items().single()
        repo.toggleSavedChannel(gone, arena.streamUrl)
        repo.toggleSavedPlaylist(gone)
        repo.recordRecentlyWatched(arena.id)
        // Waits for the flow to show the record before the delete.
        withTimeout(10_000) { repo.recentlyWatched.first { it.isNotEmpty() } }

        // Deleting a playlist also drops its channels, saved channel keys, saved playlist id and
        // recently watched entries.
        repo.deletePlaylist(gone)
        assertEquals(listOf(keep), repo.playlists.value.map { it.id })
        assertEquals(emptySet<String>(), repo.savedChannelKeys.value)
        assertEquals(emptySet<Long>(), repo.savedPlaylistIds.value)
        assertEquals(emptyList<ChannelEntity>(), repo.recentlyWatched.value)
        assertEquals(null, repo.getChannel(arena.id))
        assertEquals(listOf("Arena Keep"), repo.pagedSearchResults("arena").items().map { it.channel.name })

        repo.clearAllPlaylists()
        assertEquals(emptyList<PlaylistEntity>(), repo.playlists.value)
        assertFalse(withContext(Dispatchers.IO) { repo.hasBrowsableChannels() })
        // Ids start over after a clear.
        assertEquals(1L, add("Fresh", server.serve("/fresh.m3u", m3u("Fresh" to "News"))))
    }

    @Test
    fun sourcesThatAreNotPlaylistsAreRefusedWithTheirMessage() = runBlocking {
        // Each source is paired with the message it must fail with. HTML, JSON, a blank file and
        // an M3U with no URL are not playlists. An unserved path is a server error, ftp is not an
        // accepted scheme, and a missing file cannot be read.
        val refused = mapOf(
            server.serve("/page.html", "<!DOCTYPE html><html><body>Login</body></html>") to AppErrorMessages.INVALID_M3U,
            server.serve("/data.json", "{\"channels\": []}") to AppErrorMessages.INVALID_M3U,
            server.serve("/empty.m3u", "\n") to AppErrorMessages.INVALID_M3U,
            server.serve("/none.m3u", "#EXTM3U\n#EXTINF:-1,No Url\n") to AppErrorMessages.INVALID_M3U,
            server.url("/missing.m3u") to AppErrorMessages.SERVER_ERROR,
            "ftp://host.test/list.m3u" to AppErrorMessages.INVALID_URL,
            "file:///no/such/file.m3u" to AppErrorMessages.UNREADABLE_FILE,
        )
        refused.forEach { (url, message) ->
            assertEquals(url, message, AppErrorMessages.map(repo.addPlaylist("Bad", url).exceptionOrNull()!!))
        }
        // No refused source leaves a playlist behind.
        assertEquals(emptyList<PlaylistEntity>(), repo.playlists.value)
    }

    @Test
    fun versionOneDatabaseIsMigratedWithItsRows() = runBlocking {
        // Placed where the repository's database lives, before repo is first touched.
        val file = context.getDatabasePath("iptv_room.db").apply { parentFile!!.mkdirs() }
        // A hand-written version 1 schema, with two channels on the same URL, one saved key and a
        // row of next ids.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE playlists (id INTEGER NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, channelCount INTEGER NOT NULL, addedAt INTEGER NOT NULL, PRIMARY KEY(id))",
                "CREATE TABLE channels (id INTEGER NOT NULL, playlistId INTEGER NOT NULL, name TEXT NOT NULL, streamUrl TEXT NOT NULL, groupTitle TEXT, logoUrl TEXT, PRIMARY KEY(id))",
                "CREATE INDEX index_channels_playlistId ON channels (playlistId)",
                "CREATE TABLE saved_channels (`key` TEXT NOT NULL, PRIMARY KEY(`key`))",
                "CREATE TABLE saved_playlists (playlistId INTEGER NOT NULL, PRIMARY KEY(playlistId))",
                "CREATE TABLE iptv_meta (id INTEGER NOT NULL, nextPlaylistId INTEGER NOT NULL, nextChannelId INTEGER NOT NULL, PRIMARY KEY(id))",
                "INSERT INTO playlists VALUES (4, 'Old', 'http://old.test/list.m3u', 1, 10)",
                "INSERT INTO channels VALUES (9, 4, 'Old One', 'http://old.test/1.ts', NULL, NULL)",
                "INSERT INTO channels VALUES (10, 4, 'Old One Again', 'http://old.test/1.ts', NULL, NULL)",
                "INSERT INTO saved_channels VALUES ('4|http://old.test/1.ts')",
                "INSERT INTO iptv_meta VALUES (1, 5, 10)",
            ).forEach(db::execSQL)
            // Marking it version 1 makes the repository migrate it when it opens.
            db.version = 1
        }

        // Waits up to 20 s for the repository to report ready before reading.
        withTimeout(20_000) { repo.isReady.first { it } }
        assertEquals(listOf(PlaylistEntity(4, "Old", "http://old.test/list.m3u", 1, 10)), repo.playlists.value)
        // Migration gives the channel with no group the category General and marks it not adult.
        assertEquals(ChannelEntity(9, 4, "Old One", "http://old.test/1.ts", null, null, "General", false),
            repo.getChannel(9))
        assertEquals(setOf("4|http://old.test/1.ts"), repo.savedChannelKeys.value)
        // Only Old One is listed as saved, though Old One Again has the same URL.
        assertEquals(listOf("Old One"), names(repo.pagedPlaylistChannels(4, "", true, null).items()))
    }

    @Test
    fun legacyJsonStoreIsMovedIntoTheDatabaseOnce() = runBlocking {
        val legacy = File(context.filesDir, "iptv_data.json")
        // Next ids 3 and 8, one playlist with two channels, the second in the adult group, and a
        // blank saved key.
        legacy.writeText("""{"nextPlaylistId": 3, "nextChannelId": 8,
            "playlists": [{"id": 2, "name": "Json", "url": "http://json.test/l.m3u", "channelCount": 2, "addedAt": 5}],
            "channels": [{"id": 6, "playlistId": 2, "name": "CNN Intl", "streamUrl": "http://json.test/6.ts"},
                         {"id": 7, "playlistId": 2, "name": "Night", "streamUrl": "http://json.test/7.ts", "groupTitle": "Adults Only"}],
            "savedChannels": ["2|http://json.test/6.ts", ""], "savedPlaylists": [2]}""")

        withTimeout(20_000) { repo.isReady.first { it } }
        // The JSON file is deleted once its data is moved, so the move does not run again.
        assertFalse(legacy.exists())
        assertEquals(listOf(PlaylistEntity(2, "Json", "http://json.test/l.m3u", 2, 5)), repo.playlists.value)
        // The channel with no group is given the category News.
        assertEquals(ChannelEntity(6, 2, "CNN Intl", "http://json.test/6.ts", null, null, "News", false), repo.getChannel(6))
        assertTrue(repo.getChannel(7)!!.isAdult)
        // The blank saved key is dropped.
        assertEquals(setOf("2|http://json.test/6.ts"), repo.savedChannelKeys.value)
        assertEquals(setOf(2L), repo.savedPlaylistIds.value)
        // The next playlist gets id 3, taken from the legacy nextPlaylistId.
        assertEquals(3L, repo.addPlaylist("Next", server.serve("/n.m3u", m3u("N" to "News"))).getOrThrow())
    }
}
