/*
 * Lists three playlist input kinds: M3U, XTREAM and LOCAL_FILE.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

enum class PlaylistInputType {
    M3U,
    XTREAM,
    LOCAL_FILE
}
