package com.galtemex.tbdsports.screens.AddPlaylist

internal class PlaylistSelectionCombiner {
    // Pairs the selected id with whether its metadata should be refreshed.
    suspend operator fun invoke(selectedPlaylistId: Long?, adultFilteredIds: Set<Long>): Pair<Long?, Boolean> {
        // Refresh is false for a null id and for any id found in adultFilteredIds.
        return Pair(
            first = selectedPlaylistId,
            second = selectedPlaylistId != null && selectedPlaylistId !in adultFilteredIds
        )
    }
}
