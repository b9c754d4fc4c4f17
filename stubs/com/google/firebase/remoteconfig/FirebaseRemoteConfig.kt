// Stands in for Firebase Remote Config, which is not served: only the members the app calls.
// fetch() reads the parameters, a JSON object of key -> string, over HTTP from the URL in the
// system property remote.config.url (default http://127.0.0.1:8000/remote_config.json). It never
// throttles, so fetch intervals have no effect.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FirebaseRemoteConfig internal constructor() {
    private val defaults = LinkedHashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        synchronized(this) {
            this.defaults.clear()
            defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        }
        return Tasks.forResult(null)
    }

    /** Fails its task when the server cannot be reached, answers other than 200, or sends no JSON object. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        val source = TaskCompletionSource<Void>()
        Thread {
            try {
                val values = download(System.getProperty(URL_PROPERTY, DEFAULT_URL))
                synchronized(this) { fetched = values }
                source.setResult(null)
            } catch (e: Exception) {
                source.setException(e)
            }
        }.start()
        return source.task
    }

    /** Makes the last fetched values current; true when there were fetched values to activate. */
    fun activate(): Task<Boolean> = synchronized(this) {
        val values = fetched
        if (values != null) {
            active = values
            fetched = null
        }
        Tasks.forResult(values != null)
    }

    fun getString(key: String): String = synchronized(this) { active[key] ?: defaults[key] ?: "" }

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(this) {
            (defaults.keys + active.keys).associateWith { FirebaseRemoteConfigValue(getString(it)) }
        }

    private fun download(url: String): Map<String, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Remote config answered ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            return json.keys().asSequence().associateWith { json.getString(it) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val URL_PROPERTY = "remote.config.url"
        const val DEFAULT_URL = "http://127.0.0.1:8000/remote_config.json"
        private const val TIMEOUT_MS = 15_000

        private val shared = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
