/*
 * The app's key-value cache: the cached models as JSON and small settings, kept in the one
 * preference file of preference.PreferenceStore. Callers name the same operations in several
 * ways (getString / readString / fetchString / getValue / get, putString / writeString / save /
 * putValue…); all of them read and write the same store. reportEmpty reports a cached model that
 * is stored empty.
 */
package com.fensaren.project_common.cache

import android.content.Context
import preference.PreferenceStore
import reporting.ErrorReporter

object CacheStore {

    /**
     * The string under key, or defaultValue. With report, a stored value that is empty is reported
     * when the key is one of the cached models.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(context: Context, key: String, defaultValue: String, report: Boolean = true): String {
        val value = PreferenceStore.get(context, key, defaultValue)
        if (report && value.isEmpty() && contains(context, key)) {
            reportEmpty(key, "getString")
        }
        return value
    }

    @JvmStatic
    @JvmOverloads
    fun readString(context: Context, key: String, defaultValue: String, report: Boolean = true): String =
        getString(context, key, defaultValue, report)

    @JvmStatic
    fun fetchString(context: Context, key: String, defaultValue: String): String =
        getString(context, key, defaultValue, false)

    @JvmStatic
    fun <T> get(context: Context, key: String, defaultValue: T): T = PreferenceStore.get(context, key, defaultValue)

    @JvmStatic
    fun <T> getValue(context: Context, key: String, defaultValue: T): T = get(context, key, defaultValue)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean = get(context, key, defaultValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = PreferenceStore.put(context, key, value)

    @JvmStatic
    fun writeString(context: Context, key: String, value: String?) = putString(context, key, value)

    @JvmStatic
    fun save(context: Context, key: String, value: Any?) = PreferenceStore.put(context, key, value)

    @JvmStatic
    fun putValue(context: Context, key: String, value: Any?) = save(context, key, value)

    @JvmStatic
    fun contains(context: Context, key: String): Boolean = PreferenceStore.contains(context, key)

    @JvmStatic
    fun hasKey(context: Context, key: String): Boolean = contains(context, key)

    @JvmStatic
    fun hasEntry(context: Context, key: String): Boolean = contains(context, key)

    /**
     * Whether an empty value under key should be reported: the key is stored and is a cached model.
     */
    @JvmStatic
    fun shouldReportEmpty(context: Context, key: String): Boolean = contains(context, key) && shouldReport(key)

    @JvmStatic
    fun removeValue(context: Context, key: String) = PreferenceStore.remove(context, key)

    @JvmStatic
    fun removeString(context: Context, key: String) = removeValue(context, key)

    @JvmStatic
    fun removeLong(context: Context, key: String) = removeValue(context, key)

    /**
     * Removes the given keys (the session's old copies, whenever the session is written or
     * cleared). With immediately, the removal is committed before returning; otherwise it is
     * written in the background.
     */
    @JvmStatic
    fun clear(context: Context, keys: List<String>, immediately: Boolean) {
        val editor = context.applicationContext
            .getSharedPreferences(PreferenceStore.FILE_NAME, Context.MODE_PRIVATE).edit()
        keys.forEach { editor.remove(it) }
        if (immediately) editor.commit() else editor.apply()
    }

    /**
     * Whether failures of this key are reported (it is one of the cached models).
     */
    @JvmStatic
    fun shouldReport(key: String): Boolean = key in CacheKeys.keys

    @JvmStatic
    fun shouldReportError(key: String): Boolean = shouldReport(key)

    @JvmStatic
    fun isReportEnabled(key: String): Boolean = shouldReport(key)

    /**
     * Reports that the cached model under key is stored empty, with the function that read it.
     */
    @JvmStatic
    fun reportEmpty(key: String, func: String) {
        if (!shouldReport(key)) return
        ErrorReporter.report(
            "Exception",
            mapOf("func" to func, "key" to key, "msg" to "empty value", "stackTrace" to ErrorReporter.stackTrace())
        )
    }

    @JvmStatic
    fun reportEmptyValue(key: String, func: String) = reportEmpty(key, func)
}
