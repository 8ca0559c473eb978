/*
 * Stores and reads single string, int and boolean values by key in the Preferences DataStore
 * reached through context.dataStore. Each save runs one edit transaction that writes the value
 * under a typed key built from the given name. Each read takes only the first snapshot of the data
 * flow, turns a read error into empty preferences, and returns the caller's default when the key
 * is absent, so reads never wait for later changes.
 */
package app.cache2

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fensaren.project_common.cache.dataStore
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

/**
 * 应用缓存 with DataStore 版本
 */
object AppCache {
    suspend fun saveString(context: Context, key: String, value: String) {
        // edit suspends until the change has been written, so a value is readable by the get
        // methods once this returns.
        context.dataStore.edit { pref ->
            pref[stringPreferencesKey(key)] = value
        }
    }

    suspend fun getString(context: Context, key: String, defaultValue: String): String {
        // 读取出错时以空 Preferences 兜底，取不到值则返回默认值
        return context.dataStore.data
            .catch { emit(emptyPreferences()) }
            .first()
            .let { pref -> pref[stringPreferencesKey(key)] }
            ?: defaultValue
    }

    /**
     * Removing a key that is not present leaves the preferences unchanged.
     */
    suspend fun removeString(context: Context, key: String) {
        context.dataStore.edit {
            it.remove(stringPreferencesKey(key))
        }
    }

    suspend fun saveInt(context: Context, key: String, value: Int) {
        context.dataStore.edit { preferences ->
            preferences[intPreferencesKey(key)] = value
        }
    }

    suspend fun getInt(context: Context, key: String, defaultValue: Int): Int {
        // Same fallback as getString: a failed read yields defaultValue instead of throwing.
        return context.dataStore.data
            .catch { emit(emptyPreferences()) }
            .first()
            .let { pref -> pref[intPreferencesKey(key)] }
            ?: defaultValue
    }

    suspend fun saveBool(context: Context, key: String, value: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[booleanPreferencesKey(key)] = value
        }
    }

    suspend fun getBool(context: Context, key: String, defaultValue: Boolean): Boolean {
        return context.dataStore.data
            .catch { emit(emptyPreferences()) }
            .first()
            .let { pref -> pref[booleanPreferencesKey(key)] }
            ?: defaultValue
    }
}
