/*
 * Keeps one logger per process. On first creation it points the native StarLogger at a "logs"
 * folder and records a summary of the OS, device, app and library. getInstance uses double-checked
 * locking on the companion with a volatile field, so initialize runs only when the instance is
 * first built. Header text only grows by appending.
 */
package com.starmicronics.stario10

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.starmicronics.starlogger.StarLogger
import java.io.File

class StarIO10Logger private constructor(context: Context) {
    @Keep
    companion object {
        internal var isLogging: Boolean = false

        private var environmentInfo: String? = null

        private var header: String? = null

        @Volatile
        private var instance: StarIO10Logger? = null

        private fun getEnvironmentInformationString(context: Context): String {
            return """
            - OS: ${Build.VERSION.SDK_INT}
            - Device: ${Build.MODEL}
            - App: ${context.packageName}
            - StarIO10 Version: 1.8.0
            
            """.trimIndent()
        }

        private fun initialize(context: Context) {
            // getExternalFilesDir can return null when external storage is unavailable, so the
            // app's internal files directory is used instead.
            var filePath: File = context.getExternalFilesDir(null) ?: context.filesDir
            filePath = File(filePath, "logs")
            StarLogger.init(filePath.path)

            environmentInfo = getEnvironmentInformationString(context)
        }

        internal fun addStringToHeader(string: String) {
            // A null header counts as empty, so the first call just stores the string.
            header = (header ?: "") + string
        }

        fun getInstance(context: Context): StarIO10Logger {
            return instance ?: synchronized(this) {
                instance ?: StarIO10Logger(context).also {
                    instance = it
                    initialize(context)
                }
            }
        }
    }
}
