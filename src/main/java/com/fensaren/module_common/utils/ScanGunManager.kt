/*
 * Turns key events from a keyboard-emulating scanner into completed scans. Printable characters
 * gather in one shared buffer until an end key, a suffix marker, buffer overflow or a main-looper
 * timeout finishes the scan. Finishing reads the buffer through takeBufferedScan, which trims it
 * and strips magnetic-card framing, marking the result MAGNETIC_CARD when framing was found. It
 * then passes non-empty text to the single listener, clears the buffer and cancels the timeout.
 */
package com.fensaren.module_common.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent

object ScanGunManager {

    /**
     * Settings consulted on every key event and in takeBufferedScan; a prefix with no separator
     * entry leaves input unframed, so it stays a barcode.
     */
    data class ScanConfig(
        // Scan completion trigger keys (Enter, etc.)
        var endKeys: Set<Int> = setOf(
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER
        ),

        // Magnetic card start markers
        var prefixMarkers: Set<Char> = setOf('%', ';'),

        // Magnetic card prefix-to-separator mapping
        var separatorMarkers: Map<Char, Char> = mapOf('%' to '^', ';' to '='),

        // Magnetic card end markers
        var suffixMarkers: Set<Char> = setOf('?'),

        // Enable timeout
        var enableTimeout: Boolean = true,
        var timeoutMs: Long = 500L,

        // Other safety settings
        var trimWhitespace: Boolean = true,
        var logInput: Boolean = true,
        var maxBufferLength: Int = 1024
    )

    // Scan type enum
    enum class ScanType {
        /**
         * Default type; MAGNETIC_CARD is chosen only when extractTrackData changed the text.
         */
        BARCODE,
        MAGNETIC_CARD
    }

    // Scan result callback interface
    fun interface ScanListener {
        /**
         * Never called with an empty string; for a timeout it runs on the main thread.
         */
        fun onScanCompleted(scanned: String, type: ScanType)
    }

    private val keyBuffer = StringBuilder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the pending timeout by identity.
     */
    private val timeoutRunnable = Runnable { onScanTimeout() }

    private var listener: ScanListener? = null
    private var config = ScanConfig()

    /**
     * Returns true when the event is consumed; returns false for null, non-down events and keys
     * without a character, so those pass on.
     */
    fun onKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) {
            Log.w("ScanGunManager", "Received null KeyEvent")
            return false
        }
        val keyCode = event.keyCode
        val action = event.action

        if (config.logInput) {
            Log.d("ScanGunManager", "KeyEvent: $event, KeyCode: $keyCode")
        }
        // Only key-down counts, so each press appends one character.
        if (action != KeyEvent.ACTION_DOWN) return false

        // An end key is consumed even when the buffer is empty.
        if (keyCode in config.endKeys) {
            val (scanned, type) = takeBufferedScan()
            if (scanned.isNotEmpty()) {
                listener?.onScanCompleted(scanned, type)
                if (config.logInput) {
                    Log.d("ScanGunManager", "Scan completed with end key: $scanned (type: $type)")
                }
            }
            resetBuffer()
            return true
        }

        // Passing metaState makes shifted keys yield their shifted character; modifier keys give 0
        // and fall through.
        val char = event.getUnicodeChar(event.metaState).toChar()
        if (char != 0.toChar()) {
            keyBuffer.append(char)
            // Checked after appending: with a limit of 1024, the 1025th character completes the
            // scan and is included.
            if (keyBuffer.length > config.maxBufferLength) {
                Log.w("ScanGunManager", "Buffer overflow, completing scan")
                completeScan()
                return true
            }

            // The marker is appended first, so extractTrackData can see it as the end of the
            // content.
            if (char in config.suffixMarkers) {
                val (scanned, type) = takeBufferedScan()
                if (scanned.isNotEmpty()) {
                    listener?.onScanCompleted(scanned, type)
                    if (config.logInput) {
                        Log.d("ScanGunManager", "Scan completed with suffix marker: $scanned (type: $type)")
                    }
                }
                resetBuffer()
                return true
            }

            // Each character restarts the timer, so the scan ends 500 ms after the last character.
            scheduleTimeout()
            return true
        }

        return false
    }

    private fun onScanTimeout() {
        completeScan()
    }


    private fun resetBuffer() {
        keyBuffer.clear()
        cancelTimeout()
    }

    fun completeScan() {
        val (scanned, type) = takeBufferedScan()
        if (scanned.isNotEmpty()) {
            listener?.onScanCompleted(scanned, type)
            if (config.logInput) {
                Log.d("ScanGunManager", "Scan completed due to timeout: $scanned (type: $type)")
            }
        }
        resetBuffer()
    }

    fun setListener(newListener: ScanListener?) {
        listener = newListener
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Clear the buffer and cancel pending timeout tasks.
     */
    fun reset() {
        resetBuffer()
        // Clears every pending message on this handler, not only the timeout.
        handler.removeCallbacksAndMessages(null)
    }

    // Strips magnetic-card framing (start marker, separator, end marker) from the raw input.
    private fun extractTrackData(raw: String): String {
        if (raw.isEmpty()) return raw
        // Example "%B1234^NAME?": start 0, separator '^', content from 2 to 6, giving "1234".
        val startIndex = raw.indexOfFirst { it in config.prefixMarkers }
        if (startIndex == -1) return raw

        val prefix = raw[startIndex]
        val separator = config.separatorMarkers[prefix] ?: return raw
        // '%' skips the marker plus the following character; ';' skips only the marker.
        val headerLength = if (prefix == '%') 2 else 1
        val contentStart = startIndex + headerLength
        // Input "%B" passes this check and yields an empty string, which is never delivered.
        if (contentStart > raw.length) return raw

        val separatorIndex = raw.indexOf(separator, startIndex = contentStart)
        // The last suffix marker is used only when it falls at or after contentStart.
        val questionIndex = raw.indexOfLast { it in config.suffixMarkers }
        val contentEnd = when {
            separatorIndex != -1 -> separatorIndex
            questionIndex >= contentStart -> questionIndex
            else -> raw.length
        }

        return raw.substring(contentStart, contentEnd)
    }

    /**
     * Leaves the buffer intact; every caller runs resetBuffer afterwards.
     */
    private fun takeBufferedScan(): Pair<String, ScanType> {
        var scanned = keyBuffer.toString()
        if (config.trimWhitespace) {
            scanned = scanned.trim()
        }
        var type = ScanType.BARCODE
        if (config.prefixMarkers.isNotEmpty() || config.suffixMarkers.isNotEmpty()) {
            val extracted = extractTrackData(scanned)
            if (extracted != scanned) {
                scanned = extracted
                type = ScanType.MAGNETIC_CARD
            }
        }
        return scanned to type
    }

    private fun scheduleTimeout() {
        // Cancelling first keeps at most one timeout pending.
        cancelTimeout()
        if (config.enableTimeout && config.timeoutMs > 0) {
            handler.postDelayed(timeoutRunnable, config.timeoutMs)
        }
    }
}
