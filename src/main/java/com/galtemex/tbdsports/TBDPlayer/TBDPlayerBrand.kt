/*
 * Holds the player's display name as a compile-time constant.
 */
package com.galtemex.tbdsports.TBDPlayer

object TBDPlayerBrand {
    const val NAME = "TBD Play"
}
