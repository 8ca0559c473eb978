/*
 * Keeps the shop's settings in one process-wide object as mutable nullable fields, and turns a
 * setting name into a load call that reports success. The query helpers below read only the cached
 * fields: a missing setting gives false or an empty list, never an exception. loadSettingByName
 * does not write any of these fields itself; it only reports whether the repository or helper call
 * returned something.
 */
package com.fensaren.module_common.utils

import com.google.gson.Gson
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.utils.DataCacheUtil
import datetime.DateFormatter
import ext.orFalse
import kotlinx.coroutines.flow.MutableSharedFlow
import receipt.ReceiptTemplateHelper
import timezone.TimezoneChecker

@Suppress("unused", "TooManyFunctions")
object ShopUtil {

    /**
     * With default arguments, a MutableSharedFlow has no replay and no buffer, so emit suspends
     * until every current collector takes the value. A value emitted while nothing is collecting
     * is lost.
     */
    val eventFlow = MutableSharedFlow<Any>()

    /**
     * These fields are plain vars with no synchronization, and any caller may replace them.
     * Readers in this object treat null as "setting absent".
     */
    var shopModelItem: ShopModelItem? = null
    var shopVersion: ShopVersionModel? = null
    var shopSetting: ShopSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    var companySetting: CompanySettingModel? = null
    var shopOrgSetting: ShopOrgSettingModel? = null
    var operateSetting: ShopOperateSettingModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var userPermission: UserPermission? = null
    var items: List<Any>? = null
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    private var smsSetting: SmsSettingModel? = null
    private var supplierManage: ShopSupplierManageModel? = null
    var receiptTemplate: ReceiptTemplateModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var eInvoiceSetting: EInvoiceSettingModel? = null
    var attendanceComprehensiveSetting: AttendanceComprehensiveSettingModel? = null

    /**
     * Load setting by name and return Boolean indicating success/failure.
     * Delegates to the matching repository or helper; unknown names go to the data cache.
     */
    @JvmStatic
    @Suppress("CyclomaticComplexMethod")
    suspend fun loadSettingByName(
        shopRepository: ShopRepository,
        inventoryRepository: InventoryRepository,
        filterName: String,
    ): Boolean {
        // Names must match exactly, including case; "shop setting", for example, falls through to
        // the data cache. Most branches report true only for a non-null result. "Timezone" returns
        // the validity check itself, and unknown names return whatever the cache lookup reports.
        return when (filterName) {
            "Shop Setting" -> shopRepository.getShopSetting() != null
            "Shop Full Setting" -> shopRepository.getShopFullSetting() != null
            "Shop Permission" -> shopRepository.getShopPermission() != null
            "Receipt Template" -> ReceiptTemplateHelper.getReceiptTemplate() != null
            "Shop Org Setting" -> shopRepository.getShopOrgSetting() != null
            "PIN Support Setting" -> shopRepository.getPinLoginSupport() != null
            "SMS Setting" -> shopRepository.getSmsSetting() != null
            "Supplier Manage" -> shopRepository.getSupplierManage() != null
            "Shop Info" -> shopRepository.getShopInfo() != null
            "Company Setting" -> shopRepository.getCompanySetting() != null
            "Upgrade Popup" -> shopRepository.getUpgradePopup() != null
            "Attendance Comprehensive Setting" -> shopRepository.getAttendanceComprehensiveSetting() != null
            "Delivery Platform" -> shopRepository.getDeliveryPlatform() != null
            "Unit Conversion" -> inventoryRepository.getUnitConversionListFromLocal() != null
            "Timezone" -> TimezoneChecker.isTimezoneValid(DateFormatter)
            else -> DataCacheUtil.getCached(filterName)
        }
    }

    /** Parses the JSON stored under [key] in [map] into [type], or returns null when there is none. */
    @JvmStatic
    fun <T> parseSettingJson(map: Map<String, String>, gson: Gson, key: String, type: Class<T>): T? {
        // A missing key returns null without calling Gson. Malformed JSON under an existing key
        // makes fromJson throw rather than return null.
        val json = map[key]
        if (json != null) {
            return gson.fromJson(json, type)
        }
        return null
    }

    fun isFareV2Enabled(): Boolean {
        // The safe-call chain gives null when operateSetting, feature_setting or fare_v2 is
        // missing, and orFalse turns that into the Boolean result.
        return operateSetting?.feature_setting?.fare_v2.orFalse()
    }

    fun getOpenOrderTypes(): List<OrderTypeSettingModel> {
        val orderTypes = operateSetting?.order_type_setting?.items
        // A missing order type list and an empty one are handled the same way.
        if (orderTypes.isNullOrEmpty()) {
            return emptyList()
        }
        // Only entries whose is_open is exactly true are kept, so a null is_open counts as closed.
        // The remaining entries are then ordered by OrderTypeComparator.
        return orderTypes
            .filter { it.is_open == true }
            .sortedWith(OrderTypeComparator())
    }

    fun supportsDelivery(): Boolean {
        // If shopSetting, its setting or support_order_types is null, delivery is reported as
        // unsupported.
        return shopSetting?.setting?.support_order_types?.contains(
            "delivery",
        ).orFalse()
    }

    fun supportsDineIn(): Boolean {
        // The dine-in check uses the same null handling, looking for "dine_in" instead.
        return shopSetting?.setting?.support_order_types?.contains(
            "dine_in",
        ).orFalse()
    }

}
