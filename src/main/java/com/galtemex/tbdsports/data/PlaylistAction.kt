/*
 * Kinds of playlist operation, which AppErrorMessages uses to pick its fallback failure text.
 */
package com.galtemex.tbdsports.data

enum class PlaylistAction {
    SAVE,
    UPDATE,
    REFRESH,
}
