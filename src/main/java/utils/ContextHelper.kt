package utils

import android.content.Context

/**
 * Holds the application context for code that runs outside a screen (set before the shift
 * screens reload their printer and cash box data).
 */
object ContextHelper {

    @Volatile
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
