/*
 * Pairs the options with the selected index; activeOption is null when that index is out of range.
 */
package com.galtemex.tbdsports.TBDPlayer

data class StreamQualityResult(
    val options: List<StreamQualityOption>,
    val selectedIndex: Int,
) {
    val activeOption: StreamQualityOption?
        get() = options.getOrNull(selectedIndex)
}
