/*
 * Holds one category title with its count, the row type ChannelDao.getCategoryCounts returns.
 */
package com.galtemex.tbdsports.data.iptv.db

data class CategoryCountRow(
    val title: String,
    val count: Int,
)
