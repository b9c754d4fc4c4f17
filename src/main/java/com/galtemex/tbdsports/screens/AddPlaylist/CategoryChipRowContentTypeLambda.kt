/*
 * Turns a content-type function over categories into a function over list positions, for lazy
 * lists that ask by index.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.CategorySummary
import kotlin.jvm.internal.Lambda

class CategoryChipRowContentTypeLambda(
    private val contentType:Function1<CategorySummary,Any?>,
    private val items:List<CategorySummary>
): Lambda<Any?>(1), Function1<Int,Any?> {
    /**
     * Looks up the category at this index, so an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
