/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlin.jvm.internal.Lambda

object CategoryChipRowDefaultKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
