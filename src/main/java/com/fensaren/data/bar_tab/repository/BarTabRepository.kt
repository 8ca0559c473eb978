/*
 * Wraps the bar-tab endpoints of BarTabApi in suspend calls that return Result, and keeps two
 * per-shop caches in PreferenceStore. Each network method builds its arguments and calls the API
 * on Dispatchers.IO. Any thrown error becomes a response object through
 * apiException().toResponse(), and an HTTP 401 first invalidates the token. The method then maps
 * response.code to success or to a specific exception. Reminder flags are stored as JSON under
 * "remind_excess_amount<shopId>" and are read, changed and written back by the add and clear
 * methods. The bar-tab setting is stored under "bar_tab_setting<shopId>" each time
 * getBarTabSetting runs.
 */
package com.fensaren.data.bar_tab.repository

import android.content.Context
import api.BarTabApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabAlreadyHasOrderException
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.data.bar_tab.model.BarTabRemindCacheModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.project_common.net.ApiException.Companion.apiException
import com.fensaren.project_common.net.CommonApiException
import ext.orFalse
import app.format.MoneyFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.project_common.net.TokenManager
import preference.PreferenceStore
import retrofit2.HttpException

/**
 * Holds no state of its own beyond the context and API. Every cache read goes back to
 * PreferenceStore, so repeated calls see the latest written JSON.
 */
class BarTabRepository(
    private val context: Context,
    private val barTabApi: BarTabApi
) {
    /**
     * Returns true or false for whether a pre-auth reminder was already recorded for this tab. It
     * returns null when the stored model has no reminder list.
     */
    suspend fun hasRemindExcessPreAuthAmountCache(shopId: String, barTabId: String): Boolean? {
        return hasRemindExcessAmountCache(shopId, barTabId, "remind_excess_pre_auth_amount")
    }

    /**
     * Records that the pre-auth reminder was shown for this tab, so later checks through
     * hasRemindExcessPreAuthAmountCache return true.
     */
    suspend fun addRemindExcessPreAuthAmountCache(shopId: String, barTabId: String) =
        addRemindExcessAmountCache(shopId, barTabId, "remind_excess_pre_auth_amount")

    // Reminder flags are cached per shop as a list of "<itemCacheKey><barTabId>" entries.
    private suspend fun hasRemindExcessAmountCache(
        shopId: String,
        barTabId: String,
        itemCacheKey: String
    ): Boolean? {
        // All reminder kinds for one shop share this single preference entry and are told apart
        // only by the prefix inside each list item.
        val key = "remind_excess_amount$shopId"
        // This default model is what the method uses when nothing is stored yet or the stored JSON
        // cannot be parsed.
        var cacheModel: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val cacheStr = PreferenceStore.get(Utils.getApp(), key, "")
        if (!StringUtils.isEmpty(cacheStr)) {
            cacheModel = try {
                GsonUtils.fromJson(cacheStr, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                // Corrupt JSON falls back to the default model, so a bad entry never throws out of
                // this method.
                cacheModel
            }
        }
        cacheModel?.remindList?.let {
            // Items are the prefix and the id joined with no separator. For example,
            // "remind_excess_pre_auth_amount" and id "42" give "remind_excess_pre_auth_amount42".
            return it.contains("$itemCacheKey$barTabId")
        }
        // Null lets the caller tell "no reminder list at all" apart from "this tab was not
        // reminded".
        return null
    }

    private suspend fun addRemindExcessAmountCache(
        shopId: String,
        barTabId: String,
        itemCacheKey: String
    ) {
        val key = "remind_excess_amount$shopId"
        var cacheModel: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val cacheStr = PreferenceStore.get(Utils.getApp(), key, "")
        if (!StringUtils.isEmpty(cacheStr)) {
            cacheModel = try {
                GsonUtils.fromJson(cacheStr, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                cacheModel
            }
        }
        // If the model or its remindList is null, nothing is added, but the model is still written
        // back below.
        cacheModel?.remindList?.add("$itemCacheKey$barTabId")
        // Serializes the whole model again, replacing the shop's entry with the updated list.
        PreferenceStore.put(Utils.getApp(), key, GsonUtils.toJson(cacheModel))
    }

    /**
     * Drops both the warning and the pre-auth reminder items for each given tab id. Ids that have
     * no items are skipped without error, and an empty id list leaves the list unchanged.
     */
    suspend fun clearInvalidRemindExcessAmountCache(shopId: String, barTabIdList: List<String>) {
        val key = "remind_excess_amount$shopId"
        var cacheModel: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val cacheStr = PreferenceStore.get(Utils.getApp(), key, "")
        if (!StringUtils.isEmpty(cacheStr)) {
            cacheModel = try {
                GsonUtils.fromJson(cacheStr, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                cacheModel
            }
        }
        cacheModel?.remindList?.let {
            barTabIdList.forEach { barTabId ->
                it.remove("remind_excess_warning_amount$barTabId")
                it.remove("remind_excess_pre_auth_amount$barTabId")
            }
        }
        // The model is written back even when nothing was removed. A corrupt stored value is
        // therefore replaced by the default model's JSON.
        PreferenceStore.put(Utils.getApp(), key, GsonUtils.toJson(cacheModel))
    }

    suspend fun checkBarTabExist(shopId: String, customerName: String): Result<Nothing?> {
        // The network call runs on the IO dispatcher, and any thrown error is turned into a
        // response, so the when below handles success and failure in one place.
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.checkBarTabExist(shopId, customerName)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // An HTTP 401 invalidates the stored token before the error is converted, so later
                // calls do not reuse it.
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                // The converted response carries a code and message like a server reply. Network
                // errors therefore fall into the non-zero failure branch.
                throwable.apiException().toResponse()
            }
        }
        return when {
            // Code 0 is the only success. Every other code becomes a CommonApiException with no
            // message.
            response.code == 0 -> {
                Result.success(null)
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun checkDeviceHasUnCaptureBarTabTransaction(
        shopId: String,
        deviceId: String
    ): Result<Boolean> {
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.checkDeviceHasUnCaptureBarTabTransaction(shopId, deviceId)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        return when {
            response.code == 0 -> {
                // A missing data object or is_exists field counts as false through orFalse.
                Result.success(response.data?.is_exists.orFalse())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun createBarTab(
        shopId: String,
        transactionId: String? = "",
        transactionId2: String? = null,
        authAmount: Long? = null,
        customerName: String,
        cardNumber: String? = "",
        cardType: String? = "",
        deviceId: String? = "",
        deviceName: String? = "",
        edcType: String? = "",
        authCode: String? = "",
        entryMethod: String? = "",
        transactionTime: Long? = 0
    ): Result<Nothing?> {
        // Shop id, currency and customer name are always sent. Currency comes from MoneyFormatter
        // rather than from the caller.
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "currency" to MoneyFormatter.getCurrency(),
            "customer_name" to customerName
        )
        // Optional values are sent only when meaningful. For example, authAmount 0 or null leaves
        // out "auth_amount", and the default transactionTime of 0 leaves out "transaction_time".
        if (authAmount != null && authAmount > 0) {
            params["auth_amount"] = authAmount
        }
        // Blank or null strings are omitted rather than sent empty. This applies to every optional
        // text field below.
        if (!transactionId.isNullOrBlank()) {
            params["transaction_id"] = transactionId
        }
        if (!transactionId2.isNullOrBlank()) {
            params["transaction_id2"] = transactionId2
        }
        if (!cardNumber.isNullOrBlank()) {
            params["card_number"] = cardNumber
        }
        if (!cardType.isNullOrBlank()) {
            params["card_type"] = cardType
        }
        if (!deviceId.isNullOrBlank()) {
            params["device_id"] = deviceId
        }
        if (!deviceName.isNullOrBlank()) {
            params["device_name"] = deviceName
        }
        if (!edcType.isNullOrBlank()) {
            params["edc_type"] = edcType
        }
        if (!authCode.isNullOrBlank()) {
            params["auth_code"] = authCode
        }
        if (!entryMethod.isNullOrBlank()) {
            params["entry_method"] = entryMethod
        }
        if (transactionTime != null && transactionTime > 0) {
            params["transaction_time"] = transactionTime
        }
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.createBarTab(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        // Code 12031 is reported as BarTabExistException and 28011 as BarTabUnOpenException. Any
        // other non-zero code keeps the server's message inside CommonApiException.
        return when (response.code) {
            0 -> {
                Result.success(null)
            }

            12031 -> {
                Result.failure(BarTabExistException())
            }

            28011 -> {
                Result.failure(BarTabUnOpenException())
            }

            else -> {
                Result.failure(CommonApiException(response.msg))
            }
        }
    }

    suspend fun getBarTabList(
        shopId: String,
        status: String,
        customerName: String? = "",
        userId: String? = null
    ): Result<List<BarTabListItemModel>> {
        val params = mutableMapOf<String, Any?>("shop_id" to shopId)
        // A blank status is sent as "all". For example, " " becomes "all", while "open" is passed
        // through unchanged.
        params["status"] = status.ifBlank { "all" }
        if (!customerName.isNullOrBlank()) {
            params["customer_name"] = customerName
        }
        // Only the bar tabs this staff member opened, for a user who may not view all orders.
        if (!userId.isNullOrBlank()) {
            params["user_id"] = userId
        }
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.getBarTabList(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        return when {
            // Code 0 with a null items list still counts as failure, so a success Result always
            // holds a non-null list.
            response.code == 0 && response.data?.items != null -> {
                Result.success(response.data?.items!!)
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun barTabPreAuthOperate(
        shopId: String,
        barTabId: String,
        transactionId: String,
        transactionId2: String? = null,
        operateType: String,
        amount: Long?,
        checkoutInfo: Map<String, Any>? = null,
        cardNumber: String? = "",
        cardType: String? = "",
        deviceId: String? = "",
        deviceName: String? = "",
        edcType: String? = "",
        authCode: String? = "",
        entryMethod: String? = "",
        transactionTime: Long? = 0
    ): Result<Nothing?> {
        // These four fields are always sent. The operateType text is passed through unchanged for
        // the server to interpret.
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "bar_tab_id" to barTabId,
            "transaction_id" to transactionId,
            "operate_type" to operateType
        )
        if (!transactionId2.isNullOrBlank()) {
            params["transaction_id2"] = transactionId2
        }
        // As in createBarTab, an amount of zero, a negative amount or null leaves out "amount".
        if (amount != null && amount > 0) {
            params["amount"] = amount
        }
        // An empty checkout map is omitted just like a null one.
        if (checkoutInfo != null && checkoutInfo.isNotEmpty()) {
            params["checkout_info"] = checkoutInfo
        }
        if (!cardNumber.isNullOrBlank()) {
            params["card_number"] = cardNumber
        }
        if (!cardType.isNullOrBlank()) {
            params["card_type"] = cardType
        }
        if (!deviceId.isNullOrBlank()) {
            params["device_id"] = deviceId
        }
        if (!deviceName.isNullOrBlank()) {
            params["device_name"] = deviceName
        }
        if (!authCode.isNullOrBlank()) {
            params["auth_code"] = authCode
        }
        if (!edcType.isNullOrBlank()) {
            params["edc_type"] = edcType
        }
        if (!entryMethod.isNullOrBlank()) {
            params["entry_method"] = entryMethod
        }
        if (transactionTime != null && transactionTime > 0) {
            params["transaction_time"] = transactionTime
        }
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.preAuthOperate(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        return when {
            response.code == 0 -> {
                Result.success(null)
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun barTabCancelEmptyOrder(
        shopId: String,
        barTabId: String
    ): Result<Nothing?> {
        val response = withContext(Dispatchers.IO) {
            try {
                // The API takes the bar tab id first and the shop id second, which is the reverse
                // of this method's parameters.
                barTabApi.cancelEmptyOrder(barTabId, shopId)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        return when (response.code) {
            0 -> {
                Result.success(null)
            }

            // Code 12024 becomes BarTabAlreadyHasOrderException so callers can tell this case
            // apart from a general failure.
            12024 -> {
                Result.failure(BarTabAlreadyHasOrderException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun getBarTabSetting(shopId: String): Result<BarTabSettingModel> {
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.getBarTabSetting(shopId)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        return when {
            response.code == 0 && response.data != null -> {
                // A successful fetch overwrites the cached setting for this shop before the result
                // is returned.
                updateBarTabSettingCache(shopId, response.data)
                Result.success(response.data!!)
            }

            else -> {
                // Any failure, network errors included, deletes the cached setting. A previous
                // shop setting is then not left in place after a failed fetch.
                updateBarTabSettingCache(shopId, null)
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun renameBarTab(
        shopId: String,
        barTabId: String,
        barTabName: String
    ): Result<Nothing?> {
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "bar_tab_name" to barTabName,
            "bar_tab_id" to barTabId
        )
        val response = withContext(Dispatchers.IO) {
            try {
                barTabApi.renameBarTab(params)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (throwable is HttpException && throwable.code() == 401) {
                    TokenManager.invalidateToken()
                }
                throwable.apiException().toResponse()
            }
        }
        // Renaming shares the 12031 mapping with createBarTab, so a name clash is reported as
        // BarTabExistException.
        return when (response.code) {
            0 -> {
                Result.success(null)
            }

            12031 -> {
                Result.failure(BarTabExistException())
            }

            else -> {
                Result.failure(CommonApiException(response.msg))
            }
        }
    }

    /**
     * Uses the injected context rather than Utils.getApp(). A null setting removes the key instead
     * of storing "null".
     */
    private suspend fun updateBarTabSettingCache(shopId: String, setting: BarTabSettingModel?) {
        val key = "bar_tab_setting$shopId"
        if (setting != null) {
            PreferenceStore.put(context, key, GsonUtils.toJson(setting))
        } else {
            PreferenceStore.remove(context, key)
        }
    }
}
