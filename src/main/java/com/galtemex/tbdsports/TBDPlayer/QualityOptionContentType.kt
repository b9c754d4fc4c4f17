package com.galtemex.tbdsports.TBDPlayer

/** Same content type for all quality rows in TBDQualityOverlayRow. */
internal class QualityOptionContentType(
    private val items: List<StreamQualityOption>
) : (Int) -> Any? {
    /**
     * Every row gets null, one shared content type; an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
