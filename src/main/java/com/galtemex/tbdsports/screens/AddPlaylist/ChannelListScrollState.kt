/*
 * Holds a scroll position, as first visible index and offset, plus an optional category; the
 * defaults are the top with no category.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

data class ChannelListScrollState(
    val firstVisibleItemIndex: Int = 0,
    val firstVisibleItemScrollOffset: Int = 0,
    val selectedCategory: String? = null
)
