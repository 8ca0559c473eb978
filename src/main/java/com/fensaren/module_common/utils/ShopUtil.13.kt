/*
 * Caches shop-related settings in one process-wide object and loads them through a ShopRepository
 * on demand. Each suspend loader checks its field, resolves a missing shop or supplier id through
 * another loader, stores the repository result back into the field and returns it. Plain getters
 * such as hasCourierList or getBackOfficeDomain then read whatever the last load left there. The
 * cache rules differ from loader to loader, and in some of them a true flag means reuse the cache.
 * The fields are public vars written without locking, so the last writer wins.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.enableCheckoutTwilioSms
import com.fensaren.data.shop.model.enableRefundTwilioSms
import com.fensaren.data.shop.repository.ShopRepository
import country.CountryCodeProvider
import ext.orFalse
import kotlinx.coroutines.flow.MutableSharedFlow
import store.AttendanceStateStore

object ShopUtil {

    /**
     * Shared by fetchSupplierId and fetchDistributorId: whichever runs first loads it, and both
     * reuse it until something sets it back to null.
     */
    var shopModelItem: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var operateSetting: ShopOperateSettingModel? = null
    var supplierManageSetting: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var shopOrgSetting: ShopOrgSettingModel? = null
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    var companySetting: CompanySettingModel? = null
    var items: List<*>? = null
    /**
     * Created with default arguments, so it keeps no replay and no buffer: emit suspends until
     * every current subscriber takes the value, and a value emitted with no subscriber is lost.
     */
    val eventFlow = MutableSharedFlow<Any>()

    /**
     * Loads the SMS setting, reusing the cached one only when [refresh] is set,
     * and updates the Twilio SMS flags from it.
     */
    suspend fun updateTwilioSmsSettings(repository: ShopRepository, refresh: Boolean): SmsSettingModel? {
        if (smsSetting == null) {
            smsSetting = repository.getSmsSetting()
        }
        // With refresh false the cache is always dropped here, so the result comes from
        // getShopSmsSetting for the resolved shop id; with refresh true a value loaded above is
        // kept.
        if (!refresh) {
            smsSetting = null
        }
        if (smsSetting == null) {
            val shopId = getShopId2(repository)
            smsSetting = repository.getShopSmsSetting(shopId)
        }
        // Both flags are written on every call, even when no setting could be loaded.
        val checkout = smsSetting?.let { enableCheckoutTwilioSms(it) }
        AttendanceStateStore.setCheckoutTwilioSmsEnabled(checkout.orFalse())
        val refund = smsSetting?.let { enableRefundTwilioSms(it) }
        AttendanceStateStore.setRefundTwilioSmsEnabled(refund.orFalse())
        return smsSetting
    }

    /**
     * Loads attendance settings with optional caching/force refresh semantics.
     */
    suspend fun loadAttendanceSetting(
        repository: ShopRepository,
        forceRefresh: Boolean,
        shopId: String? = null,
        shouldDelay: Boolean = false
    ): AttendanceComprehensiveSettingModel? {
        // A true forceRefresh returns any cached value without a request; only a null cache
        // triggers the comprehensive fetch.
        if (forceRefresh) {
            if (attendanceSetting != null) {
                return attendanceSetting
            }
            val resolvedShop = shopId ?: getShopId2(repository)
            attendanceSetting = repository.getAttendanceComprehensiveSetting(resolvedShop, true)
            return attendanceSetting
        } else {
            val resolvedShop = shopId ?: getShopId2(repository)
            attendanceSetting = repository.getAttendanceSetting(resolvedShop, false, shouldDelay)
            return attendanceSetting
        }
    }

    /**
     * Fetches the supplier id associated with the shop.
     */
    suspend fun fetchSupplierId(repository: ShopRepository): String {
        if (shopModelItem == null) {
            shopModelItem = repository.getShopModelItem()
        }
        // Gives an empty string when the shop item or its supplierId is null.
        return shopModelItem?.supplierId.orEmpty()
    }

    /**
     * Returns the back office domain, or an empty string when it is not configured.
     */
    fun getBackOfficeDomain(): String {
        // Reads only the field, so it returns an empty string until some caller has assigned
        // shopOrgSetting with a domain setting.
        return shopOrgSetting?.domain_setting?.back_office_domain ?: ""
    }

    /**
     * Fetches courier availability from the shop settings.
     */
    suspend fun fetchCourierAvailability(repository: ShopRepository): Boolean {
        // Must run before hasCourierList, which reads shopFullSetting as it stands after this
        // call.
        onlineOrderSettings(repository)
        return hasCourierList()
    }

    /**
     * Loads company settings, optionally using cached values.
     */
    suspend fun loadCompanySetting(
        repository: ShopRepository,
        preferCache: Boolean,
        supplierId: String? = null,
        forceRemote: Boolean = false
    ): CompanySettingModel? {
        // preferCache both short-circuits here and is forwarded to the repository, so on a cache
        // miss the same preference is passed down.
        if (preferCache && companySetting != null) {
            return companySetting
        }
        // Without an explicit supplierId this may load the shop item through fetchSupplierId.
        val resolvedSupplierId = supplierId ?: fetchSupplierId(repository)
        companySetting = repository.getCompanySetting(resolvedSupplierId, preferCache, forceRemote)
        return companySetting
    }

    /**
     * Indicates whether a courier list is available.
     */
    fun hasCourierList(): Boolean {
        // Any null link in the chain, or an empty list, gives false.
        val list = shopFullSetting?.online_order_setting?.self_delivery_setting?.currier_list
        return !list.isNullOrEmpty()
    }

    /**
     * Indicates whether order type options are configured.
     */
    fun hasOrderTypeItems(): Boolean {
        val orderTypeItems = operateSetting?.order_type_setting?.items
        return !orderTypeItems.isNullOrEmpty()
    }

    /**
     * Loads the list for the current country code, returning the cached one when allowed.
     */
    suspend fun loadShopList(
        repository: ShopRepository,
        forceRefresh: Boolean,
        shouldDelay: Boolean = false
    ): List<*>? {
        // A true forceRefresh returns the cached list without a request; the repository is called
        // only when items is null or forceRefresh is false.
        if (forceRefresh && items != null) {
            return items
        }
        var success = false
        val country = CountryCodeProvider.getCountryCode()
        // On failure items is left untouched and keeps the last successful list; for example, a
        // failed call with shouldDelay false returns null even if items holds an earlier list.
        repository.getShopList(country, forceRefresh, shouldDelay).fold(
            onSuccess = { list ->
                items = list
                success = true
            },
            onFailure = { success = false }
        )
        // After a failed load the cached list is only returned when shouldDelay is set.
        if (success || shouldDelay) {
            return items
        }
        return null
    }

    /**
     * Applies currency formatting rules based on the configured country code.
     */
    fun configureCurrencyByCountry() {
        // Countries not listed leave PriceFormatter with whatever it was set to before.
        when (CountryCodeProvider.getCountryCode()) {
            "TR" -> {
                PriceFormatter.setCurrencySymbol("TRY")
                PriceFormatter.setDecimalDigits(2)
                PriceFormatter.setDecimalSeparator(".")
                PriceFormatter.setGroupingSeparator(",")
            }
            "ID" -> {
                PriceFormatter.setCurrencySymbol("IDR")
                // Zero decimal digits, so IDR amounts are formatted with no fractional part.
                PriceFormatter.setDecimalDigits(0)
                PriceFormatter.setDecimalSeparator(".")
                PriceFormatter.setGroupingSeparator(",")
            }
            "MY" -> {
                PriceFormatter.setCurrencySymbol("MYR")
                PriceFormatter.setDecimalDigits(2)
                PriceFormatter.setDecimalSeparator(".")
                PriceFormatter.setGroupingSeparator(",")
            }
            "PH" -> {
                PriceFormatter.setCurrencySymbol("PHP")
                PriceFormatter.setDecimalDigits(2)
                // PH swaps the separators used by the other branches, with a comma for decimals
                // and a period for grouping.
                PriceFormatter.setDecimalSeparator(",")
                PriceFormatter.setGroupingSeparator(".")
            }
            else -> Unit
        }
    }

    /**
     * Fetches the distributor id associated with the shop.
     */
    suspend fun fetchDistributorId(repository: ShopRepository): String {
        if (shopModelItem == null) {
            shopModelItem = repository.getShopModelItem()
        }
        // Uses the same shop item cache as fetchSupplierId and gives an empty string when the item
        // or its distributorId is null.
        return shopModelItem?.distributorId.orEmpty()
    }
}
