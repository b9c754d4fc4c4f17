/*
 * Turns a key function over categories into a function over list positions. It looks up
 * items[index] and passes it on.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.CategorySummary
import kotlin.jvm.internal.Lambda

class CategoryChipRowKeyLambda(
    private val key:Function1<CategorySummary,Any?>,
    private val items:List<CategorySummary>
): Lambda<Any?>(1), Function1<Int,Any?> {
    /**
     * Throws when the index lies outside items.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
