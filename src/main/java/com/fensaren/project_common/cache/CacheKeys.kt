/*
 * The keys of the models the app caches as JSON in the preference store, and the per-shop
 * DataStore. A failed read or write of one of these keys is reported; other keys fail silently.
 */
package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.preferencesDataStoreFile
import com.blankj.utilcode.util.Utils
import java.util.concurrent.ConcurrentHashMap

object CacheKeys {
    /**
     * The cached models: the user and the shop's settings.
     */
    val keys: List<String> = listOf(
        "user",
        "shop",
        "shop_setting",
        "org_setting",
        "cache_module_setting",
        "supplier_manage",
        "shop_full_setting",
        "shift_setting",
        "attendance_setting",
        "attendance_comprehensive_setting",
        "sms_setting",
        "online_order_status_setting",
        "pin_login_shop_info",
        "e_invoice_setting",
        "delivery_setting",
        "preference_key_payment_configuration",
        "unit_conversion",
    )

    fun monitoredKeys(): List<String> = keys

    fun getModuleKeys(): List<String> = keys

    fun reportKeys(): List<String> = keys

    private val shopStores = ConcurrentHashMap<String, DataStore<Preferences>>()

    /**
     * The DataStore holding the settings of one shop ("shop_<id>"), one instance per shop for the
     * whole process, as DataStore requires.
     */
    fun forShop(shopId: String): DataStore<Preferences> =
        shopStores.getOrPut(shopId) {
            androidx.datastore.preferences.core.PreferenceDataStoreFactory.create {
                Utils.getApp().preferencesDataStoreFile("shop_$shopId")
            }
        }
}

/**
 * The keys whose read and write failures are reported (the cached models).
 */
fun trackedKeys(): List<String> = CacheKeys.keys

fun watchedCacheKeys(): List<String> = CacheKeys.keys

private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "calrilio_datastore")

/**
 * The app's DataStore (the session and the other values kept there).
 */
val Context.dataStore: DataStore<Preferences>
    get() = applicationContext.appDataStore

fun Context.dataStore(): DataStore<Preferences> = dataStore
