package preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's small key-value settings, kept in the app's SharedPreferences file [FILE_NAME]. A value
 * is stored under the type it is put with (String, Boolean, Int, Long, Float; anything else as its
 * text) and read back as the type of the default given to [get].
 */
object PreferenceStore {

    const val FILE_NAME = "calrilio_preferences"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** Stores [value] under [key]; a null value removes the key. */
    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = prefs(context).edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The value stored under [key], read as the type of [defaultValue]; [defaultValue] when the key
     * is missing. A value stored under another type is converted where it can be, else the default.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(context: Context, key: String, defaultValue: T): T {
        val stored = prefs(context).all[key] ?: return defaultValue
        val value: Any? = when (defaultValue) {
            is String -> stored.toString()
            is Boolean -> stored as? Boolean ?: stored.toString().toBooleanStrictOrNull()
            is Int -> (stored as? Number)?.toInt() ?: stored.toString().toIntOrNull()
            is Long -> (stored as? Number)?.toLong() ?: stored.toString().toLongOrNull()
            is Float -> (stored as? Number)?.toFloat() ?: stored.toString().toFloatOrNull()
            is Double -> (stored as? Number)?.toDouble() ?: stored.toString().toDoubleOrNull()
            else -> stored
        }
        return (value ?: defaultValue) as T
    }

    /** Every value stored, by its key. */
    @JvmStatic
    fun values(context: Context): Map<String, *> = prefs(context).all

    /** Whether a value is stored under [key]. */
    @JvmStatic
    fun contains(context: Context, key: String): Boolean = prefs(context).contains(key)

    /** Forgets the value stored under [key]. */
    @JvmStatic
    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
