/*
 * Provides a single lazily created StarIO10DiagInfoUpload instance together with an internal
 * switch for log collection and upload.
 */
package com.starmicronics.stario10

import androidx.annotation.Keep

class StarIO10DiagInfoUpload private constructor() {
    @Keep
    companion object {
        @Volatile private var instance: StarIO10DiagInfoUpload? = null
        /**
         * Log collection and upload start enabled; only code in this module can change the flag,
         * through isLogCollectAndUploadEnabled.
         */
        private var logCollectAndUploadEnabled = true

        private var currentInstance: StarIO10DiagInfoUpload?
        get()                          { return instance }
        set(newStarIO10DiagInfoUpload) { instance = newStarIO10DiagInfoUpload }

        internal var isLogCollectAndUploadEnabled: Boolean
        get()                                 { return logCollectAndUploadEnabled }
        set(newLogCollectAndUploadEnabled)    { logCollectAndUploadEnabled = newLogCollectAndUploadEnabled }

        fun getInstance(): StarIO10DiagInfoUpload {
            // Double-checked creation: a fast read without the lock, then a second check inside
            // synchronized on the companion, so two racing threads still create only one instance.
            return StarIO10DiagInfoUpload.currentInstance ?: synchronized(this) {
                StarIO10DiagInfoUpload.currentInstance ?: StarIO10DiagInfoUpload().also {
                    StarIO10DiagInfoUpload.currentInstance = it
                }
            }
        }
    }
}
