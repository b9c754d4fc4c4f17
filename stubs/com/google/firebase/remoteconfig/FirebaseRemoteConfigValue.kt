// Stands in for Firebase Remote Config's parameter value, which is not served: only what the app calls.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String) {
    fun asString(): String = value
}
