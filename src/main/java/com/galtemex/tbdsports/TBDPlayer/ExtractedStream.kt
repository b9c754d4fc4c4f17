/*
 * Holds a stream URL together with the referer string that goes with it.
 */
package com.galtemex.tbdsports.TBDPlayer

data class ExtractedStream(val streamUrl: String, val referer: String)
