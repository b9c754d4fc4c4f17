/*
 * Server base URL plus username and password for an Xtream account.
 */
package com.galtemex.tbdsports.data.iptv

data class XtreamCredentials(
    val server: String,
    val username: String,
    val password: String,
)
