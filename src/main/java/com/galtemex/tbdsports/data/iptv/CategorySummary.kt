/*
 * Pairs a category title with a count.
 */
package com.galtemex.tbdsports.data.iptv

data class CategorySummary(
    val title: String,
    val count: Int,
)
