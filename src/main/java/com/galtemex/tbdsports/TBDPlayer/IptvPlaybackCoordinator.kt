/*
 * Tracks which quality option of a stream is active and decides how to react to playback events.
 * It can retry the same URL after a delay, move to the next option, or stop with a fatal message.
 * All visible state sits in one StateFlow that is either replaced or copied. reloadSignal is a
 * counter bumped whenever the current URL should be reloaded, so an observer must watch it to
 * restart playback. Once fatalError is set, ready and issue events are ignored until manualRetry,
 * clearFatalError, reset, a new quality result or a quality change.
 */
package com.galtemex.tbdsports.TBDPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class IptvPlaybackCoordinator(
    private val scope: CoroutineScope,
    private val defaultMaxSameUrlRetries: Int = 3,
    private val defaultRetryDelayMs: Long = 2500L,
) {
    private val _state = MutableStateFlow(IptvPlaybackState())
    val state: StateFlow<IptvPlaybackState> = _state.asStateFlow()

    /**
     * Starts at 0; only changes matter, never the value itself.
     */
    private val _reloadSignal = MutableStateFlow(0)
    val reloadSignal: StateFlow<Int> = _reloadSignal.asStateFlow()

    private var retryJob: Job? = null
    /**
     * Retries spent on the current URL; reset to 0 whenever the URL changes, playback becomes
     * ready, or a failure is recorded.
     */
    private var sameUrlAttempts = 0
    /**
     * Mutable so configureSourceFailover can override it; reset restores the constructor defaults.
     */
    private var maxSameUrlRetries = defaultMaxSameUrlRetries
    private var retryDelayMs = defaultRetryDelayMs

    fun setQualityResult(result: StreamQualityResult, fallbackUrl: String? = null) {
        retryJob?.cancel()
        sameUrlAttempts = 0
        if (result.options.isEmpty()) {
            // The fallback is consulted only when no options were found; if sanitize rejects it,
            // the state becomes a fatal "Error Channel".
            val url = StreamUrlUtils.sanitize(fallbackUrl)
            if (url == null) {
                _state.value = IptvPlaybackState(fatalError = "Error Channel")
                return
            }
            // Wraps the fallback as a single "Auto" option so the retry and failover paths treat
            // it like any other list.
            applyQualityResult(
                result = StreamQualityResult(
                    options = listOf(StreamQualityOption("Auto", url)),
                    selectedIndex = 0,
                ),
                recovering = true,
            )
            return
        }
        applyQualityResult(result, recovering = true)
    }

    // When enabled, failures skip same-URL retries and move on immediately
    fun configureSourceFailover(enabled: Boolean) {
        maxSameUrlRetries = if (enabled) 0 else defaultMaxSameUrlRetries
        retryDelayMs = if (enabled) 0L else defaultRetryDelayMs
    }

    fun selectQuality(index: Int) {
        val current = _state.value
        val options = current.qualityOptions
        // Ignores an out-of-range index or the one already selected, so reselecting does not
        // restart playback.
        if (index !in options.indices || index == current.selectedQualityIndex) return
        retryJob?.cancel()
        sameUrlAttempts = 0
        applyIndex(index, options, recovering = true, fatalError = null)
    }

    fun onPlaybackReady() {
        if (_state.value.fatalError != null) return
        retryJob?.cancel()
        sameUrlAttempts = 0
        _state.update { it.copy(statusMessage = null, recovering = false, fatalError = null) }
    }

    // Retries the same URL first, then falls back to the next quality option
    fun onPlaybackIssue() {
        if (_state.value.fatalError != null) return
        val current = _state.value
        val options = current.qualityOptions
        if (options.isEmpty() || current.activeStreamUrl == null) {
            fail("Error Channel")
            return
        }
        // Example with defaults: the first three issues each schedule a reload of the same URL
        // 2500 ms later. The fourth resets the count and moves to index + 1, or fails with
        // "Connection Failed" if that was the last option. With failover enabled the limit is 0,
        // so the first issue moves on.
        if (sameUrlAttempts < maxSameUrlRetries) {
            sameUrlAttempts++
            scheduleReload()
            return
        }
        sameUrlAttempts = 0
        val nextIndex = current.selectedQualityIndex + 1
        if (nextIndex in options.indices) {
            applyIndex(nextIndex, options, recovering = true, fatalError = null)
            return
        }
        fail("Connection Failed")
    }

    fun reportError(message: String) {
        fail(message)
    }

    fun manualRetry() {
        retryJob?.cancel()
        sameUrlAttempts = 0
        val current = _state.value
        if (current.qualityOptions.isEmpty() || current.activeStreamUrl == null) {
            fail("Error Channel")
            return
        }
        // Unlike scheduleReload, the reload fires at once with no delay.
        _state.update { it.copy(statusMessage = null, recovering = true, fatalError = null) }
        triggerReload()
    }

    /**
     * Only the message is cleared; options, active URL and recovering=false remain.
     */
    fun clearFatalError() {
        _state.update { it.copy(fatalError = null) }
    }

    fun reset() {
        retryJob?.cancel()
        sameUrlAttempts = 0
        maxSameUrlRetries = defaultMaxSameUrlRetries
        retryDelayMs = defaultRetryDelayMs
        _state.value = IptvPlaybackState()
    }

    private fun applyQualityResult(result: StreamQualityResult, recovering: Boolean) {
        applyIndex(result.selectedIndex, result.options, recovering, null)
    }

    private fun applyIndex(
        index: Int,
        options: List<StreamQualityOption>,
        recovering: Boolean,
        fatalError: String?,
    ) {
        if (options.isEmpty()) {
            fail("Error Channel")
            return
        }
        // Example: index 5 with three options becomes 2, and -1 becomes 0.
        val safeIndex = index.coerceIn(0, options.lastIndex)
        val url = StreamUrlUtils.sanitize(options[safeIndex].streamUrl)
        if (url == null) {
            fail("Error Channel")
            return
        }
        // Replaces the whole state, so any earlier statusMessage or fatal error is dropped.
        _state.value = IptvPlaybackState(
            qualityOptions = options,
            selectedQualityIndex = safeIndex,
            activeStreamUrl = url,
            statusMessage = null,
            recovering = recovering,
            fatalError = fatalError,
        )
    }

    private fun scheduleReload() {
        _state.update { it.copy(statusMessage = null, recovering = true, fatalError = null) }
        // Cancelling first keeps at most one delayed reload pending.
        retryJob?.cancel()
        // Zero delay, as set by failover mode, reloads synchronously.
        if (retryDelayMs <= 0L) {
            triggerReload()
            return
        }
        retryJob = scope.launch {
            delay(retryDelayMs)
            triggerReload()
        }
    }

    private fun triggerReload() {
        // Each increment is a new value, so StateFlow emits it to collectors.
        _reloadSignal.value++
    }

    /**
     * Options and active URL are kept, so manualRetry can reload the same URL later.
     */
    private fun fail(message: String) {
        retryJob?.cancel()
        sameUrlAttempts = 0
        _state.update { it.copy(statusMessage = null, recovering = false, fatalError = message) }
    }
}
