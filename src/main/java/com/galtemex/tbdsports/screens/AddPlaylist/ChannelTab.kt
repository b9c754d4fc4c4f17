/*
 * Names two tab values, SAVED and ALL, for choosing between channel lists.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

enum class ChannelTab {
    SAVED,
    ALL
}
