/*
 * String keys naming the two kinds of player source.
 */
package com.galtemex.tbdsports.TBDPlayer

object TBDPlayerSource {
    const val LIVE = "live"
    const val CHANNEL = "channel"
}
