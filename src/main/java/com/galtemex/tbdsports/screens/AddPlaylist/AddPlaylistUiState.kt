/*
 * Holds the immutable state of the playlist screen. It keeps the add-form entries for M3U, Xtream
 * or local-file sources, the save progress, and a message with its error flag. It also keeps the
 * selected playlist, the search text, the channel tab, and a parallel set of edit-form entries.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

/**
 * Every field has a default, so AddPlaylistUiState() is the empty starting state. Each add-form
 * source field has an edit-prefixed twin, so the add and edit forms hold separate values.
 */
data class AddPlaylistUiState(
    val name: String = "",
    val url: String = "",
    // Kind of source used by the add form
    val inputType: PlaylistInputType = PlaylistInputType.M3U,
    val xtreamServer: String = "",
    val xtreamUsername: String = "",
    val xtreamPassword: String = "",
    val localFileUri: String = "",
    val localFileName: String = "",
    val isSaving: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
    val selectedPlaylistId: Long? = null,
    val searchQuery: String = "",
    val channelTab: ChannelTab = ChannelTab.ALL,
    val isAddFormOpen: Boolean = false,
    // Edit form state for the playlist being edited
    val editingPlaylistId: Long? = null,
    val editName: String = "",
    val editUrl: String = "",
    val editInputType: PlaylistInputType = PlaylistInputType.M3U,
    val editXtreamServer: String = "",
    val editXtreamUsername: String = "",
    val editXtreamPassword: String = "",
    val editLocalFileUri: String = "",
    val editLocalFileName: String = "",
)
