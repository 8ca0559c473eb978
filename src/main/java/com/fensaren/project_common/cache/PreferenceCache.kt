/*
 * The same cache as CacheStore, under the names that the screens reading plain settings call.
 */
package com.fensaren.project_common.cache

import android.content.Context

object PreferenceCache {
    @JvmStatic
    @JvmOverloads
    fun getString(context: Context, key: String, defaultValue: String, report: Boolean = true): String =
        CacheStore.getString(context, key, defaultValue, report)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        CacheStore.getBoolean(context, key, defaultValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = CacheStore.putString(context, key, value)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = CacheStore.save(context, key, value)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) = CacheStore.save(context, key, value)

    @JvmStatic
    fun hasKey(context: Context, key: String): Boolean = CacheStore.hasKey(context, key)

    @JvmStatic
    fun isTrackedKey(key: String): Boolean = CacheStore.shouldReport(key)

    @JvmStatic
    fun reportEmptyValue(key: String, func: String) = CacheStore.reportEmpty(key, func)
}
