/*
 * Keeps shop state that is shared across the whole process and supplies helpers that fill it from
 * a ShopRepository. Each permission or setting lookup first checks its in-memory field. On a miss
 * it calls the repository and writes the result back into that same mutable field, so later
 * callers get it without another fetch. getShopPermission and loadShopSetting also report through
 * ErrorReporter which branch they took. buildCustomData stands apart: it builds a value from its
 * arguments and reads no shared state.
 */
package com.fensaren.module_common.utils

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.CustomData
import reporting.ErrorReporter

object ShopUtil {
    /**
     * Every field starts null and is shared by all callers; only shopSetting and userPermission
     * are assigned inside this object.
     */
    var shopModelItem: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var supplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    var userPermission: UserPermission? = null

    suspend fun getShopPermission(shopRepository: ShopRepository, shopId: String, useCache: Boolean, autoCareNetInterface: Boolean): UserPermission? {
        // When useCache is false the held value is ignored, so a repository fetch always happens.
        val origin = if (useCache) userPermission else null
        if (origin != null) {
            return origin
        }
        var isNetOk = true
        val result = shopRepository.fetchUserPermission(shopId, useCache)
        if (result.isSuccess) {
            userPermission = result.getOrNull()
        } else {
            // On failure userPermission is not cleared, so any earlier value survives into the
            // branches below.
            isNetOk = false
        }

        if (isNetOk) {
            ErrorReporter.report(
                "OrderEntryDiag-TEMP",
                mapOf(
                    "func" to "getShopPermission",
                    "branch" to "network_success",
                    "useCache" to useCache,
                    "itemCount" to (userPermission?.items?.size ?: -1),
                    "hasViewOnlineOrder" to (userPermission?.items?.contains("view_online_order") == true)
                ),
                forceUpload = true
            )
            // A successful fetch can still store and return null if the result carries no value.
            return userPermission
        }

        // Return null if autoCareNetInterface is false
        if (!autoCareNetInterface) {
            ErrorReporter.report(
                "OrderEntryDiag-TEMP",
                mapOf(
                    "func" to "getShopPermission",
                    "branch" to "network_fail_strict_null",
                    "useCache" to useCache
                ),
                forceUpload = true
            )
            return null
        }

        // Use local cache
        val localCacheResult = shopRepository.fetchUserPermission(shopId, true)
        if (localCacheResult.isSuccess) {
            userPermission = localCacheResult.getOrNull()
        }
        ErrorReporter.report(
            "OrderEntryDiag-TEMP",
            mapOf(
                "func" to "getShopPermission",
                "branch" to "network_fail_fallback_cache",
                "useCache" to useCache,
                "itemCount" to (userPermission?.items?.size ?: -1),
                "hasViewOnlineOrder" to (userPermission?.items?.contains("view_online_order") == true)
            ),
            forceUpload = true
        )

        return userPermission
    }

    suspend fun isTagAutoPrintEnabled(
        repository: ShopRepository,
        printType: String
    ): Boolean {
        // Print types are folded into the condition names the settings use. For example,
        // "checkout" goes through resolveNewOrderType, "new_order_self_pick" becomes
        // "accept_online_order", and any other string passes through unchanged.
        val convertPrintType = when (printType) {
            "new_order_auto_confirm", "new_order_manual_confirm", "checkout" -> resolveNewOrderType(repository)

            "thirdparty_new_order", "thirdparty_new_order_input",  "new_order_self_delivery", "new_order_self_pick" -> "accept_online_order"

            else -> printType
        }

        val shopId = getShopId2(repository)
        val serviceMethod = fetchServiceMethod(repository)
        val tagSettings = setEditing.AutoPrintSource.fetchAutoPrintSetting(shopId, serviceMethod)

        val response = tagSettings?.auto_print_conditions
            ?.find { it.name == convertPrintType }
            ?.print_receipts
            ?.find { it.name == "tag" }
            ?.is_open

        return response == true
    }

    suspend fun getShopSetting(
        repository: ShopRepository,
        useCache: Boolean = true,
        orderId: String? = null,
        noCache: Boolean = false
    ): ShopSettingModel? {
        // With useCache, a held setting returns at once; otherwise it is fetched with the cache
        // flag true. A non-null orderId is passed in place of getShopId2's result.
        if (useCache) {
            return shopSetting ?: run {
                shopSetting = repository.fetchShopSetting(orderId ?: getShopId2(repository), true)
                shopSetting
            }
        }
        // Without useCache a request always runs, and its result replaces the held setting even
        // when that result is null.
        shopSetting = repository.requestShopSetting(
            orderId ?: getShopId2(repository),
            false,
            noCache
        )
        return shopSetting
    }

    /**
     * Tries three sources in turn: the held field, then the repository's local copy, then a fetch
     * by shop id. Each miss past the first is reported.
     */
    suspend fun loadShopSetting(shopRepository: ShopRepository): ShopSettingModel? {
        if (shopSetting != null) return shopSetting
        shopSetting = shopRepository.getLocalShopSetting()
        if (shopSetting != null) return shopSetting
        ErrorReporter.report("Exception", mapOf("msg" to "local ShopSetting is null!", "stackTrace" to ErrorReporter.getStackTrace()))
        val shopId = getShopId2(shopRepository)
        shopSetting = shopRepository.fetchShopSetting(
            shopId = shopId
        )
        if (shopSetting == null) {
            // A failed network fetch shows a toast and sends a report, and null is returned.
            ToastUtils.D("local ShopSetting is null! Retrieving ShopSetting from network failed!")
            ErrorReporter.report("Exception", mapOf("msg" to "Retrieving ShopSetting from network failed!", "stackTrace" to ErrorReporter.getStackTrace()))
        }
        return shopSetting
    }

    fun buildCustomData(
        arg: String?,
        price: String?,
        serviceMethod: String?,
        orderId: String?,
        orderNo: String?,
        customerName: String?,
    ): CustomData {
        // Converts the incoming service-method spellings to underscore forms. For example,
        // "take-away" becomes "take_away", and both "in-store" and "bar_tab" become "in_store".
        // Unknown values and null pass through unchanged.
        val serviceMethodCorrect = when (serviceMethod) {
            "self_pick_up" -> "self_pick_up"
            "take-away" -> "take_away"
            "in-store" -> "in_store"
            "bar_tab" -> "in_store"
            "merchant-delivered" -> "self_delivery"
            else -> serviceMethod
        }
        // Platform, deviceId, deviceType and isTest are fixed literals; only the six arguments
        // vary between calls.
        return CustomData(
            platform = "merchant",
            deviceId = "",
            deviceType = "tablet",
            isTest = true,
            orderIdFensaren = orderId,
            from_screen = arg,
            totalAmount = price,
            serviceMethod = serviceMethodCorrect,
            orderNo = orderNo,
            customerName = customerName
        )
    }

}
