package com.galtemex.tbdsports.TBDPlayer

/** Key for each quality row in TBDQualityOverlayRow. */
internal class QualityOptionKeyFunction(
    private val key: (Int, StreamQualityOption) -> Any,
    private val items: List<StreamQualityOption>
) : (Int) -> Any {
    /**
     * index must be within items; the key sees both position and option.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
