/*
 * Holds the current shop's settings in one process-wide object and refreshes them from the shop's
 * cached key-value store. loadSettings reads every string entry for the shop and parses the JSON
 * pieces it needs. It then checks that the caller's session is still current, and only after that
 * clears and replaces the in-memory fields, updates the date formatter and notifies observers.
 * getReceiptTemplate keeps the last template in receiptTemplate and chooses between it, a local
 * provider and the printer repository. getReceiptsToPrint and isTipEnabled answer printing and tip
 * questions from the company setting and the order status flow.
 */
package com.fensaren.module_common.utils

import com.google.gson.Gson
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.utils.DataCacheUtil
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.project_common.cache.CacheKeys
import app.order.status.Order
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import session.SessionStore
import session.UserSession
import datetime.DateFormatter
import reporting.ErrorReporter
import receipt.ReceiptTemplateProvider
import kotlinx.coroutines.flow.first

// Part of the ShopUtil object. This part loads the shop settings, fetches receipt templates,
// updates pin login support, finds the receipts to print and checks whether a tip is enabled.
// It uses these members declared in other parts:
//   fun <T> fromJsonMap(map: Map<String, String>, gson: Gson, key: String, type: Class<T>): T?
//   suspend fun loadCompanySetting(shopRepository: ShopRepository, flag1: Boolean, name: String?, flag2: Boolean): ShopFullSettingModel?
//     (all parameters after shopRepository have defaults)
//   fun clearSettings()
//   suspend fun saveShopSettings(flag: Boolean)
//   fun updateLiveData()
//   fun getOrderMode(model: OrderStatusFlowSettingModel, orderType: String): OrderMode?
//   fun getOrderStatusFlowSetting(): OrderStatusFlowSettingModel?
//   fun mapPlatformToOrderChannel(platform: String): String
//   fun mapOrderActionToType(action: String): String
//   suspend fun fetchCourierAvailability(repository: ShopRepository): Boolean
@Suppress("UNCHECKED_CAST")
object ShopUtil {

    /**
     * Shared mutable state; loadSettings assigns the shop, setting, full-setting, company,
     * attendance, sms, org and pin login fields together, right after calling clearSettings.
     */
    var shopModelItem: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var shopSupplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var shopOrgSetting: ShopOrgSettingModel? = null
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    var shopVersion: ShopVersionModel? = null
    //setting
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    /**
     * Written by loadSettings and by updatePinLoginSupport, which mutates this same instance when
     * one exists.
     */
    var pinLoginSupport: PinLoginSupportModel? = null

    //printer
    var receiptTemplate: ReceiptTemplateModel? = null

    var shopFullSetting: ShopFullSettingModel? = null
    var companySetting: CompanySettingModel? = null

    /**
     * Everything is read and parsed before shared state is touched, so if the session check throws
     * RuntimeSessionChangedException, the previous settings stay in place.
     */
    suspend fun loadSettings(
        shopRepo: ShopRepository,
        userInfo: UserInfo,
        userSession: UserSession? = null,
    ) {
        // Keeps only entries whose value is a String, keyed by the preference name; values of
        // other types are dropped before parsing.
        val raw = shopRepo.getShopId().let { CacheKeys.forShop(it) }
            .data.first().asMap()
            .mapNotNull { (k, v) -> (v as? String)?.let { k.name to it } }
            .toMap()

        val snapshot = RuntimeConfigSnapshot.create(raw, userInfo)
        val gson = Gson()

        val attendanceSetting = fromJsonMap(raw, gson, "attendance_comprehensive_setting", AttendanceComprehensiveSettingModel::class.java)
        val smsSetting = fromJsonMap(raw, gson, "sms_setting", SmsSettingModel::class.java)
        val shopOrgSetting = fromJsonMap(raw, gson, "org_setting", ShopOrgSettingModel::class.java)
        // Pin login falls back in order: the boolean key, then the enable flag inside
        // pin_login_shop_info, then the user's flag. With neither key present and
        // shop_support_pin_code_login null, the result is false.
        val pinLoginSupport = fromJsonMap(raw, gson, "pin_login_support", Boolean::class.javaObjectType)
            ?: fromJsonMap(raw, gson, "pin_login_shop_info", PinLoginShopInfoModel::class.java)?.enable
            ?: (userInfo.shop_support_pin_code_login == true)
        val timezoneShopInfo = fromJsonMap(raw, gson, "timezone_shop_info", TimezoneShopInfoModel::class.java)

        // Stop if the session changed while the settings were being read
        if (userSession != null) {
            // The session store is built for the same shop id that was used to read the settings.
            val current = SessionStore.FACTORY.create(shopRepo.getShopId()).isSessionCurrent(userSession)
            if (!current) throw RuntimeSessionChangedException()
        }

        // Clearing runs only after the session check has passed, immediately before the new values
        // are assigned.
        clearSettings()
        DataCacheUtil.clearCache()

        // Commit to memory
        shopModelItem = snapshot.shop
        shopSetting = snapshot.setting

        shopFullSetting = snapshot.full
        companySetting = snapshot.company
        this.attendanceSetting = attendanceSetting
        this.smsSetting = smsSetting
        this.shopOrgSetting = shopOrgSetting
        this.pinLoginSupport = PinLoginSupportModel(pinLoginSupport)
        // Runs after the fields above are assigned, so it sees the values from this load.
        saveShopSettings(false)

        DataCacheUtil.cacheShopFullSetting(snapshot.full, false)

        // Commit timezone to format helper
        timezoneShopInfo?.let { info ->
            val timezoneId = info.timezone?.timezone?.takeIf { it.isNotBlank() }

            if (timezoneId != null) {
                val use12HourSetting = info.is_12_hour_schedule == true

                DateFormatter.setTimezone(
                    timezoneId,
                    use12HourSetting,
                )
            }
        }

        // Observers are notified last, after memory, cache and formatter have been updated.
        updateLiveData()
    }

    /**
     * With rebuildServiceAdapter true, the order is the cached receiptTemplate, then
     * ReceiptTemplateProvider, then the repository, whose failure stores and returns null. With it
     * false, the repository is always asked first. On failure, continueOnError false returns null
     * and leaves the cache as it was, while true tries the provider and otherwise returns the
     * previously cached template.
     */
    suspend fun getReceiptTemplate(
        printerRepo: com.fensaren.data.printer.repository.PrinterRepository,
        method: String,
        rebuildServiceAdapter: Boolean,
        continueOnError: Boolean
    ): ReceiptTemplateModel? {
        if (rebuildServiceAdapter) {
            if (receiptTemplate != null) {
                return receiptTemplate
            }
            val receiptV2Template = ReceiptTemplateProvider.loadTemplate()
            if (receiptV2Template != null) {
                receiptTemplate = receiptV2Template
                return receiptTemplate
            } else {
                receiptTemplate = printerRepo.fetchReceiptTemplate(method).getOrNull()
                return receiptTemplate
            }
        } else {
            val result = printerRepo.fetchReceiptTemplate(method)
            if (result.isSuccess) {
                receiptTemplate = result.getOrNull()
                return receiptTemplate
            } else {
                if (!continueOnError) {
                    return null
                }
                val receiptV2Template = ReceiptTemplateProvider.loadTemplate()
                if (receiptV2Template != null) {
                    receiptTemplate = receiptV2Template
                }
                return receiptTemplate
            }
        }
    }

    /**
     * Mutating the existing model in place means any code holding that reference sees the new
     * value; a new model is created only when none has been set.
     */
    fun updatePinLoginSupport(supported: Boolean) {
        val current = pinLoginSupport
        if (current == null) {
            pinLoginSupport = PinLoginSupportModel(supported)
        } else {
            current.is_support = supported
        }
    }

    /**
     * Returns the names of open, named receipts listed under the auto-print condition whose name
     * equals the mapped channel and whose trigger points include the mapped action. For example,
     * receipts A (is_open true, trigger points containing the action) and B (is_open null) give
     * [A]. No company setting, or no matching condition, gives an empty list.
     */
    suspend fun getReceiptsToPrint(shopRepo: ShopRepository, platform: String, printCondition: String): List<String> {
        val setting = loadCompanySetting(shopRepo)
        if (setting == null) {
            return emptyList()
        }
        val conditionV2 = mapPlatformToOrderChannel(platform)
        val prodTriggerPoint = mapOrderActionToType(printCondition)
        val typeList = setting.receipt_print_setting
            ?.auto_print_conditions_v2
            ?.find { it.name == conditionV2 }
            ?.print_receipts
        val result = typeList
            ?.mapNotNull {
                if (it.is_open == true && !it.name.isNullOrBlank() && it.trigger_points?.contains(prodTriggerPoint) == true) {
                    it.name
                } else {
                    null
                }
            }
        // Logged on every call that gets past the setting check, with both the raw and the
        // filtered lists, so print decisions can be traced.
        ErrorReporter.log(
            "Print",
            mapOf(
                "func" to "getReceiptsToPrint",
                "receiptTypeList" to typeList,
                "receiptTypeNameList" to result,
                "printCondition" to printCondition,
                "conditionV2" to conditionV2,
                "triggerPoint" to prodTriggerPoint
            ),
            isError = true
        )
        return result ?: emptyList()
    }

    /**
     * True only when a courier is available, orderType is self_delivery or merchant-delivered, the
     * resolved mode is DELIVERY and the order status is ProductionComplete or Making. A missing
     * flow setting or an unmatched type falls back to SIMPLE, which makes the result false.
     */
    suspend fun isTipEnabled(shopRepo: ShopRepository, orderType: String, order: Order): Boolean {
        // Fetched first on every call, even when the later checks would fail.
        val hasCourier = fetchCourierAvailability(shopRepo)
        val isNonDelivery = orderType == "self_delivery" || orderType == "merchant-delivered"
        val statusSetting = getOrderStatusFlowSetting()
        val orderMode = statusSetting?.let {
            getOrderMode(it, orderType)
        } ?: OrderMode.SIMPLE
        val strategy = OrderStrategyFactory.strategyFor(orderMode)
        val prodState = strategy.statusOf(order)
        val isStateValid = prodState == OrderStatus.ProductionComplete || prodState == OrderStatus.Making

        return (hasCourier && isNonDelivery &&
                (orderMode == OrderMode.DELIVERY && isStateValid))
    }

}
