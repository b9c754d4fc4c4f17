/*
 * Holds the fixed id given to the single sports-1 stream.
 */
package com.galtemex.tbdsports.data.livesports

object LiveSportsStreamIds {
    const val SPORTS_1_ID = "live-sports-1"
}
