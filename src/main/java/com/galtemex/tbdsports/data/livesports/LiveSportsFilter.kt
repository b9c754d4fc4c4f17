/*
 * Three choices for which streams to show: live, upcoming or all.
 */
package com.galtemex.tbdsports.data.livesports

enum class LiveSportsFilter {
    LIVE,
    UPCOMING,
    ALL
}
