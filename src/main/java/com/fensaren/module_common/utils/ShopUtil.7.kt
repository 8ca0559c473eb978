/*
 * Caches a shop's information and settings in one process-wide singleton and fills them from a
 * ShopRepository on demand. refreshFullSetting returns the cached full setting or fetches a new
 * one. When the caller gives no shop id, it gets one from getShopId2, and it calls
 * onCurrencySettingChanged when the currency part differs. getShopId2 walks a chain of fallbacks:
 * memory, the repository's local shop info, the attendance store's current user, the "cur_shop_id"
 * preference, then the stored user JSON, reporting each fallback taken to ErrorReporter.
 * fetchShopInfo fills shopModelItem lazily; getShopId2 also writes that field, so later lookups
 * stop at its first step.
 */
package com.fensaren.module_common.utils

import attendance.AttendanceStateStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.j0_2
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.CacheStore
import logging.ErrorReporter
import app.utils.ToastHelper

/**
 * Every field is a plain mutable var on an object, so all callers read and write the same
 * instances, and any of them may be null until something loads it.
 */
object ShopUtil {
    // 基本信息，ShopModelItem
    var shopModelItem: ShopModelItem? = null

    // 所有设置，ShopSettingModel
    var shopSetting: ShopSettingModel? = null

    // 支付配置，PaymentConfigurationModel
    var paymentConfiguration: PaymentConfigurationModel? = null

    // 供应商管理，ShopSupplierManageModel
    var supplierManage: ShopSupplierManageModel? = null

    // 排班设置，ShiftSettingModel
    var shiftSetting: ShiftSettingModel? = null

    // 组织设置，ShopOrgSettingModel
    var shopOrgSetting: ShopOrgSettingModel? = null

    // 考勤综合设置，AttendanceComprehensiveSettingModel
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null

    // 消息（短信）通知，SmsSettingModel
    var smsSetting: SmsSettingModel? = null

    // 完整的店铺设置，ShopFullSettingModel
    var shopFullSetting: ShopFullSettingModel? = null

    suspend fun refreshFullSetting(
        repository: ShopRepository,
        useCache: Boolean = true,
        shopId: String? = null,
        forceRemoteTaxRates: Boolean = false,
    ): ShopFullSettingModel? {
        // With useCache true and a cached value present, the call returns at once without touching
        // the repository or resolving a shop id. With useCache false it always fetches, and the
        // same flag is passed down to getShopFullSetting.
        if (useCache && shopFullSetting != null) {
            return shopFullSetting
        }
        // An explicit shopId skips getShopId2, which can return an empty string when no source
        // yields an id; that empty id is passed on unchanged.
        val resolvedShopId = shopId ?: getShopId2(repository)
        val newSetting = repository.getShopFullSetting(resolvedShopId, useCache, forceRemoteTaxRates)
        // The old currency setting must be read before the field is overwritten below, or the
        // comparison would only ever see the new value.
        val oldCurrencySetting = shopFullSetting?.payment_setting?.currency_setting

        // This is an identity check: if the repository returns the very object already cached,
        // nothing is replaced and the change hook is skipped. Otherwise the currency settings are
        // compared by equality, so a null result replacing a setting that had a currency part also
        // counts as a change.
        if (shopFullSetting !== newSetting) {
            shopFullSetting = newSetting
            if (oldCurrencySetting != shopFullSetting?.payment_setting?.currency_setting) {
                onCurrencySettingChanged()
            }
        }
        return shopFullSetting
    }

    /**
     * Loads from local storage only while shopModelItem is null; a null result leaves it null, so
     * the next call tries again. Once set, later calls return the same object until something
     * reassigns the field.
     */
    suspend fun fetchShopInfo(repository: ShopRepository): ShopModelItem? {
        if (shopModelItem == null) {
            shopModelItem = repository.getShopInfoFromLocal()
        }
        return shopModelItem
    }

    /**
     * Unlike fetchShopInfo, this never loads anything; it returns null until fetchShopInfo,
     * getShopId2 or a direct assignment has filled the field.
     */
    fun getShopInfo(): ShopModelItem? {
        return shopModelItem
    }

    // Resolves the shop id from memory, the local shop cache, the current user,
    // the "cur_shop_id" preference or the stored user info, in that order.
    suspend fun getShopId2(repository: ShopRepository?): String {
        // A shop id that is null or empty in memory counts as missing and falls through to the
        // next source.
        if (shopModelItem?.shopId.isNullOrEmpty().not()) {
            return shopModelItem?.shopId!!
        }
        if (repository != null) {
            val shopInfoFromLocal = repository.getShopInfoFromLocal()
            if (shopInfoFromLocal != null && shopInfoFromLocal.shopId.isNullOrEmpty().not()) {
                // Reaching here means memory had no usable id while local storage did, so the
                // report records both values before the local item is adopted.
                val errParams = mapOf(
                    "msg" to "ShopUtil.ShopInfo.shopId is null or empty, getShopInfoFromLocal success",
                    "memoryShopId" to (shopModelItem?.shopId ?: "null"),
                    "cacheShopId" to shopInfoFromLocal.shopId,
                    "stackTrace" to ErrorReporter.getStackTrace()
                )
                ErrorReporter.report("Exception", errParams)
                // Storing the local item means the next call returns at the first check, without
                // another repository read.
                shopModelItem = shopInfoFromLocal
                return shopInfoFromLocal.shopId!!
            }
            val currentUser = AttendanceStateStore.currentUser.value

            // From here on, each branch calls loadSmsSetting with the chosen id and false, and
            // only reports whether it returned null. The id returned does not depend on that
            // result.
            if (currentUser?.shopId.isNullOrEmpty().not()) {
                val shopInfoFromNet = loadSmsSetting(repository, AttendanceStateStore.currentUser.value?.shopId!!, false)
                if (shopInfoFromNet != null) {
                    val errParams = mapOf(
                        "msg" to "local shopIp is null, retrieving  ShopInfo from network success, ShiftHelper.currentUser.value.shopId = ${AttendanceStateStore.currentUser.value?.shopId}",
                        "stackTrace" to ErrorReporter.getStackTrace()
                    )
                    ErrorReporter.report("Exception", errParams)
                } else {
                    val errParams = mapOf(
                        "msg" to "local shopId is null, retrieving  ShopInfo from network failed！ ShiftHelper.currentUser.value.shopId = ${AttendanceStateStore.currentUser.value?.shopId ?: ""}",
                        "stackTrace" to ErrorReporter.getStackTrace()
                    )
                    ErrorReporter.report("Exception", errParams)
                }
                val newUser = AttendanceStateStore.currentUser.value
                return newUser?.shopId!!
            } else {
                val application = Utils.getApp()
                val curShopId = CacheStore.getString(application, "cur_shop_id", "")
                if (curShopId.isNotEmpty()) {
                    val shopInfoFromNet = loadSmsSetting(repository, curShopId, false)
                    if (shopInfoFromNet != null) {
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving  ShopInfo from network success, preference_key_cur_shop_id = $curShopId",
                            "stackTrace" to ErrorReporter.getStackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    } else {
                        val newUser = AttendanceStateStore.currentUser.value
                        ToastHelper.show("Get ShopInfo failed！, preference_key_cur_shop_id = ${newUser?.shopId ?: ""} ")
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving ShopInfo from network failed, preference_key_cur_shop_id = $curShopId, goto login page!",
                            "stackTrace" to ErrorReporter.getStackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    }
                    // The preference id is returned whether or not the load above succeeded.
                    return curShopId
                } else {
                    // Reads the stored user info JSON and parses it
                    val userKey = "user"
                    val userContext = Utils.getApp()
                    val userJson = CacheStore.readString(userContext, userKey, "", false)
                    // When the j0_2.e check holds for the JSON, no parse is tried. If the key
                    // nonetheless exists in CacheStore, reportEmptyValue is called before the
                    // value falls back to null.
                    val userInfo: UserInfo? = if (j0_2.e(userJson)) {
                        if (CacheStore.contains(userContext, userKey)) {
                            CacheStore.reportEmptyValue(userKey, "getModel")
                        }
                        null
                    } else {
                        // A parse failure yields null instead of propagating. It is reported only
                        // when CacheStore.shouldReport allows it for this key.
                        try {
                            GsonUtils.fromJson(userJson, UserInfo::class.java)
                        } catch (e: Exception) {
                            if (CacheStore.shouldReport(userKey)) {
                                val errParams = mapOf(
                                    "func" to "getModel",
                                    "key" to userKey,
                                    "errName" to e.javaClass.simpleName,
                                    "errMsg" to e.message,
                                    "stackTrace" to ErrorReporter.getStackTrace()
                                )
                                ErrorReporter.report("Exception", errParams)
                            }
                            null
                        }
                    }
                    // The leading negation cancels the trailing not(), so this is true exactly
                    // when the user info, its nested user or the shop id is null or empty. In that
                    // case the chain ends with a toast and an empty string.
                    if (!userInfo?.user?.shopId.isNullOrEmpty().not()) {
                        ToastHelper.show("Get Shop ID and User Info failed！ Retry login please!")
                        val errParams = mapOf(
                            "msg" to "local shopId and user info is null",
                            "stackTrace" to ErrorReporter.getStackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                        return ""
                    }
                    val shopInfoFromNet = loadSmsSetting(repository, userInfo?.user?.shopId!!, false)
                    if (shopInfoFromNet != null) {
                        val errParams = mapOf(
                            "msg" to "local shopId is null, UserInfo.user.shopId = ${userInfo.user.shopId}, retrieving  ShopInfo from network success",
                            "stackTrace" to ErrorReporter.getStackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    } else {
                        ToastHelper.show("Get ShopInfo failed！ UserInfo.user.shopId = ${AttendanceStateStore.currentUser.value?.shopId ?: ""}")
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving ShopInfo from network failed, user.user.shopId = ${userInfo.user.shopId} ",
                            "stackTrace" to ErrorReporter.getStackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    }
                    return userInfo?.user?.shopId ?: ""
                }
            }
        } else {
            // Without a repository, only the in-memory id is consulted, so an empty id comes back
            // even if the preference or stored user holds one.
            return ""
        }
    }


}
