package com.galtemex.tbdsports.data.iptv

object PlaylistLimits {
    /** Max characters kept from the start of a playlist when validating it */
    const val VALIDATION_PEEK_CHARS = 512

    const val MAX_CHANNELS = 1_500_000

    const val INSERT_BATCH_SIZE = 750

    const val PAGING_PAGE_SIZE = 60

    const val PAGING_PREFETCH = 2
}
