/*
 * Declares the channel queries: paged browsing of one playlist, plain or through the
 * saved-playlist variant, narrowed by an optional search text and category title, plus a paged
 * search across playlists, lookups, counts, bulk insert and deletes. IptvDatabase.channelDao hands
 * out the implementation.
 */
package com.galtemex.tbdsports.data.iptv.db

import com.galtemex.tbdsports.data.iptv.ChannelEntity
import androidx.paging.PagingSource

interface ChannelDao {
    /**
     * Both playlist pagers key pages by Int and take nullable search and category filters, so a
     * caller passes null rather than an empty value to leave a filter unset.
     */
    fun pagingSourceForSavedPlaylist(
        playlistId: Long,
        searchQuery: String?,
        categoryTitle: String?,
    ): PagingSource<Int, ChannelEntity>

    fun pagingSourceForPlaylist(
        playlistId: Long,
        searchQuery: String?,
        categoryTitle: String?,
    ): PagingSource<Int, ChannelEntity>

    /**
     * Takes no playlist id and yields ChannelSearchRow instead of a bare entity, so each hit
     * carries its playlist's name.
     */
    fun searchPagingSource(
        searchQuery: String?,
    ): PagingSource<Int, ChannelSearchRow>

    fun getById(id: Long): ChannelEntity?

    fun getByPlaylistIdLimited(playlistId: Long, limit: Int): List<ChannelEntity>

    fun findQualityCandidates(
        playlistId: Long,
        excludeId: Long,
        nameHint: String,
        limit: Int,
    ): List<ChannelEntity>

    fun getCategoryCounts(playlistId: Long): List<CategoryCountRow>

    fun countByPlaylist(playlistId: Long): Int

    fun countBrowsableByPlaylist(playlistId: Long): Int

    fun hasBrowsableChannels(): Boolean

    /**
     * After MIGRATION_1_2 a unique index on (playlistId, streamUrl) allows at most one matching
     * row, hence the single nullable result.
     */
    fun getByStreamUrl(playlistId: Long, streamUrl: String): ChannelEntity?

    fun insertAll(channels: List<ChannelEntity>)

    fun deleteByPlaylistId(playlistId: Long)

    fun deleteAll()

    fun exists(id: Long): Boolean
}
