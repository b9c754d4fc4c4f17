/*
 * Persists player preferences in private shared preferences. The auto-play flag is read once and
 * mirrored into a StateFlow that setAutoPlay keeps in step. The aspect-mode index is read on
 * demand and clamped to the mode list's range.
 */
package com.galtemex.tbdsports.data.settings

import android.content.Context
import com.galtemex.tbdsports.TBDPlayer.TBDPlayerAspectModes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppSettingsStore(context: Context) {

    companion object {
        private const val PREFS_NAME = "tbd_sports_settings"

        private const val KEY_AUTO_PLAY = "auto_play"

        private const val KEY_PLAYER_ASPECT = "player_aspect_mode"
    }

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Seeded once at construction, defaulting to true; changes reach observers only through
     * setAutoPlay.
     */
    private val _autoPlay = MutableStateFlow(prefs.getBoolean(KEY_AUTO_PLAY, true))
    val autoPlay: StateFlow<Boolean> = _autoPlay.asStateFlow()

    /**
     * Index into [TBDPlayerAspectModes.modes], clamped to its range. Defaults to 1.
     */
    var playerAspectModeIndex: Int
        get() = prefs.getInt(KEY_PLAYER_ASPECT, 1).coerceIn(0, TBDPlayerAspectModes.modes.size - 1)
        set(index) {
            // With three modes, 7 stores 2 and -1 stores 0.
            val clamped = index.coerceIn(0, TBDPlayerAspectModes.modes.size - 1)
            prefs.edit().putInt(KEY_PLAYER_ASPECT, clamped).apply()
        }

    fun setAutoPlay(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_PLAY, enabled).apply()
        _autoPlay.value = enabled
    }
}
