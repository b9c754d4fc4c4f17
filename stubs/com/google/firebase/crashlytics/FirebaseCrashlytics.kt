// Stands in for Firebase Crashlytics, which is not served: it keeps the custom keys that the app sets.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    private val customKeys = mutableMapOf<String, Any>()

    fun setCustomKey(key: String, value: String) {
        synchronized(customKeys) { customKeys[key] = value }
    }

    fun setCustomKey(key: String, value: Int) {
        synchronized(customKeys) { customKeys[key] = value }
    }

    companion object {
        private val shared = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
