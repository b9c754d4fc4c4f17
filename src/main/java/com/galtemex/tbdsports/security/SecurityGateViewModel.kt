/*
 * Runs the security evaluation off the main thread and publishes the result as two state flows:
 * the current threat or null, and whether any check has finished. Each recheck cancels the
 * previous job and bumps a counter, so only the newest run may write state. The first run starts
 * when the view model is constructed.
 */
package com.galtemex.tbdsports.security

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SecurityGateViewModel(application: Application) : AndroidViewModel(application) {

    private val _threat = MutableStateFlow<SecurityThreat?>(null)
    val threat: StateFlow<SecurityThreat?> = _threat.asStateFlow()

    private val _initialCheckComplete = MutableStateFlow(false)
    val initialCheckComplete: StateFlow<Boolean> = _initialCheckComplete.asStateFlow()

    private var recheckJob: Job? = null
    /**
     * Incremented by every recheck call; a launched job compares the value it captured against
     * this before publishing.
     */
    private var checkGeneration = 0

    init {
        recheck()
    }

    fun recheck() {
        val generation = ++checkGeneration
        recheckJob?.cancel()
        recheckJob = viewModelScope.launch {
            // A failing evaluation is treated as "no threat".
            val nextThreat = withContext(Dispatchers.IO) {
                runCatching { AppSecurityGuard.evaluate(getApplication()) }
                    .getOrNull()
            }
            // Ignore results from checks superseded by a newer recheck.
            if (generation != checkGeneration) return@launch

            _threat.value = nextThreat
            // Set only after a run that was not superseded finishes, and nothing here sets it back
            // to false, so later rechecks leave it true.
            _initialCheckComplete.value = true
        }
    }
}
