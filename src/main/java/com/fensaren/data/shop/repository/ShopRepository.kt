/*
 * Keeps the shop's settings for the rest of the app. Each setting is fetched from the server and
 * checked for code 0. It is then saved to PreferenceStore as Gson JSON under its own key and read
 * back from there on later calls. Most network calls go through the private request wrapper, which
 * runs on IO and turns a thrown error into a response model, so callers branch on the code instead
 * of catching exceptions. The later half adds cache-flag entry points that choose between the
 * stored copy, a fresh fetch and, for some settings, the stored copy after a failed fetch. The
 * shop written by saveShopInfo is shared state: getShopId, the payment-terminal key and
 * checkUpgradePopup read it, so they see no shop until it has been saved.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.CourierInfoModel
import android.content.Context
import com.fensaren.project_common.net.NetworkManager
import app.shop.net.ShopSettingApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ChooseOrderTypeCacheModel
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.PinLoginErrorTimesModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import ext.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import api.PayDeviceApi
import preference.PreferenceStore
import network.api.ConfigApiService
import app.shop.api.ShopApi
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel

/**
 * Holds what every call uses: context for each PreferenceStore read and write, shopApi for most
 * setting requests, and ghlPayApi for the pay-device list.
 */
class ShopRepository(
    val context: Context,
    internal val shopApi: ShopSettingApi,
    internal val ghlPayApi: PayDeviceApi,
) {
    /**
     * Created from NetworkManager.apiRetrofit on first use; in this class only checkUpgradePopup
     * calls it.
     */
    internal val localStore: ConfigApiService by lazy { NetworkManager.apiRetrofit.create(ConfigApiService::class.java) }
    /**
     * Preference key of the payment configuration, kept beside the companion keys;
     * savePaymentConfiguration and getPaymentConfigurationFromLocal must both use this same value.
     */
    private val paymentConfigurationKey = "preference_key_payment_configuration"

    /**
     * The shop API, for the request helpers that extend this repository.
     */
    fun getShopApi(): ShopSettingApi = shopApi

    companion object {
        /**
         * Preference names under which each model is kept as Gson JSON. A copy is found again only
         * under the exact same name, so changing a value leaves copies already written under the
         * old name unread.
         */
        private const val PRE_KEY_SHOP = "shop"
        private const val PRE_KEY_CUR_SHOP_ID = "cur_shop_id"
        private const val PRE_KEY_SHOP_SETTING = "shop_setting"
        private const val PRE_KEY_ORG_SETTING = "org_setting"
        private const val PRE_KEY_SHOP_OPERATE_SETTING_CACHE = "cache_module_setting"
        private const val PRE_KEY_SUPPLIER_MANAGE = "supplier_manage"
        private const val PRE_KEY_SHOP_LOGO = "shop_logo"
        private const val PRE_KEY_SHOP_FULL_SETTING = "shop_full_setting"

        // 储存Shift Setting结构数据
        private const val PRE_KEY_SHIFT_SETTING = "shift_setting"
        private const val PRE_KEY_ATTENDANCE_SETTING = "attendance_setting"

        // 储存smsSetting结构数据
        private const val PRE_KEY_SMS_SETTING = "sms_setting"
        private const val PRE_KEY_ONLINE_ORDER_STATUS_SETTING = "online_order_status_setting"
        private const val PRE_KEY_PIN_LOGIN = "pin_login_shop_info"
        private const val PRE_KEY_E_INVOICE_SETTING = "e_invoice_setting"
        private const val PRE_KEY_PIN_LOGIN_ERROR_TIMES = "pin_login_error_times"

        // 记录上次选择的顾客所在环境
        private const val PRE_KEY_CHOOSE_ORDER_TYPE_CACHE = "manual_order_choose_order_type_cache"

        // 记录配送设置
        private const val PRE_KEY_DELIVERY_SETTING = "delivery_setting"

        private const val PRE_KEY_USER_PERMISSION = "user_permission"
        private const val PRE_KEY_PIN_LOGIN_SUPPORT = "pin_login_support"
        private const val PRE_KEY_COMPANY_SETTING = "company_setting"
        private const val PRE_KEY_ATTENDANCE_COMPREHENSIVE_SETTING = "attendance_comprehensive_setting"
        private const val PRE_KEY_DELIVERY_PLATFORM = "delivery_platform"
        private const val PRE_KEY_UPGRADE_POPUP = "upgrade_popup"
    }

    /**
     * Chooses between the stored copy and the server. The stored copy wins when one exists and
     * either useCache is set or shopId is empty; otherwise it fetches and saves. Trace: useCache
     * false, shopId "" and a stored copy gives the copy with no request; useCache true with
     * nothing stored fetches with the given id. The local read runs first in every case, even when
     * its result is dropped.
     */
    suspend fun getShopFullSetting(shopId: String, useCache: Boolean): ShopFullSettingModel? {
        var shopFullSettingModel: ShopFullSettingModel? = null
        val shopFullSettingFromLocalModel = getShopFullSettingFromLocal()
        if ((useCache || shopId == "") && shopFullSettingFromLocalModel != null) {
            shopFullSettingModel = shopFullSettingFromLocalModel
        } else {
            shopFullSettingModel = getShopFullSettingFromNet(shopId)
            // Only a non-null fetch is saved, so a failed fetch leaves the previous copy in place.
            shopFullSettingModel?.let {
                saveShopFullSetting(it)
            }
        }
        return shopFullSettingModel
    }

    suspend fun saveShopFullSetting(model: ShopFullSettingModel) {
        // The whole model goes through Gson, and getShopFullSettingFromLocal parses it back with
        // the same class, so stored copies load only while the model stays parsable from what was
        // written.
        val json = GsonUtils.toJson(model)
        PreferenceStore.put(context, PRE_KEY_SHOP_FULL_SETTING, json)
    }

    /**
     * Reads the stored JSON and parses it. Nothing stored (the empty default) and JSON that Gson
     * rejects both give null, so callers cannot tell a missing copy from a broken one. The as
     * String cast sits outside the try, so the key must hold a String. The other FromLocal readers
     * below follow this same shape.
     */
    suspend fun getShopFullSettingFromLocal(): ShopFullSettingModel? {
        var modelItem: ShopFullSettingModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_SHOP_FULL_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ShopFullSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }

        return modelItem
    }

    /**
     * Goes through request, so a thrown error arrives as a response model, not an exception. Only
     * code 0 with non-null data yields a model, and that model is saved before returning.
     */
    suspend fun getShopFullSettingFromNet(shopId: String): ShopFullSettingModel? {
        var retModel: ShopFullSettingModel? = null
        val baseModel = request { shopApi.getShopFullSetting(shopId) }
        if (baseModel.code == 0) {
            retModel = baseModel.data
            if (retModel != null) {
                saveShopFullSetting(retModel)
            }
        }
        return retModel
    }

    /**
     * Lists the shop's payment devices for a platform and method. Success needs code 0 and a
     * non-empty device list; an empty list, null data or any other code gives a CommonApiException
     * failure.
     */
    suspend fun getPayDeviceList(
        shopId: String,
        platform: String,
        method: String,
        checkConnect: Boolean? = false
    ): Result<List<PayDeviceListItemModel>> {
        val baseModel = request {
            ghlPayApi.getPayDeviceListCall(shopId, platform, method, checkConnect)
        }
        if (baseModel.code == 0) {
            val payDeviceListModel = baseModel.data
            val list = payDeviceListModel?.device_list
            if (payDeviceListModel != null && list != null && list.isNotEmpty()) {
                // Each item is rebuilt with the list-level is_need_cancel copied onto it and the
                // caller's platform and method attached, so every returned item carries the values
                // it was requested with.
                val retList = list.map { deviceListItemModel ->
                    PayDeviceListItemModel(
                        deviceListItemModel.device_id,
                        payDeviceListModel.is_need_cancel,
                        deviceListItemModel.name,
                        deviceListItemModel.isConnect,
                        deviceListItemModel.isEnable,
                        deviceListItemModel.description,
                        deviceListItemModel.model,
                        platform = platform,
                        method = method,
                    )
                }
                return Result.success(retList)
            }
        }
        return Result.failure(CommonApiException())
    }

    suspend fun getDeliveryPlatformList(
        country: String
    ): Result<List<DeliveryPlatformListItemModel>> {
        // The country is the only query entry. An empty platform list counts as failure, which
        // keeps getShopList from ever storing an empty list.
        val baseModel = request { shopApi.queryDeliveryPlatforms(mapOf("country" to country)) }
        if (baseModel.code == 0) {
            val deliveryPlatformListModel = baseModel.data
            val list = deliveryPlatformListModel?.platform_list
            if (deliveryPlatformListModel != null && list != null && list.isNotEmpty()) {
                return Result.success(list)
            }
        }
        return Result.failure(CommonApiException())
    }

    suspend fun getTimezoneInfoShopList(userId: String): Result<List<TimezoneInfoShopListItemModel>> {
        // Code 0 with a non-empty items list succeeds; an empty list reads as failure, the same as
        // a failed request.
        val baseModel = request { shopApi.getTimezoneInfoShopList(userId) }
        if (baseModel.code == 0) {
            val timezoneInfoShopListModel = baseModel.data
            val list = timezoneInfoShopListModel?.items
            if (timezoneInfoShopListModel != null && list != null && list.isNotEmpty()) {
                return Result.success(list)
            }
        }
        return Result.failure(CommonApiException())
    }

    suspend fun getTimezoneShopInfo(shopId: String): Result<TimezoneShopInfoModel> {
        // Success needs both code 0 and non-null data; unlike the list calls there is no emptiness
        // test.
        val baseModel = request { shopApi.getStoreInfo(shopId) }
        val timezoneShopInfoModel = baseModel.data
        if (baseModel.code == 0 && timezoneShopInfoModel != null) {
            return Result.success(timezoneShopInfoModel)
        }
        return Result.failure(CommonApiException())
    }

    /**
     * Stores under attendance_setting. That is a different model and key from the three-argument
     * getAttendanceSetting further down, which works on the comprehensive setting.
     */
    suspend fun getAttendanceSetting(shopId: String): AttendanceSettingModel? {
        val baseModel = request { shopApi.getAttendanceSetting(shopId) }
        // Code 0 returns the data as it is, null included, and saves a non-null model first; any
        // other code gives null and keeps the stored copy.
        val retModel = when (baseModel.code) {
            0 -> {
                val model: AttendanceSettingModel? = baseModel.data
                if (model != null) {
                    saveAttendanceSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Same fetch-and-save shape, stored under the shift setting key.
     */
    suspend fun getShiftSetting(shopId: String): ShiftSettingModel? {
        val baseModel = request { shopApi.getShiftSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model: ShiftSettingModel? = baseModel.data
                if (model != null) {
                    saveShiftSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Same shape; getSmsSetting(shopId, forceRefresh) and getShopSmsSetting fall through to this
     * fetch, and its save is what getSmsSettingFromLocal later returns.
     */
    suspend fun getSmsSetting(shopId: String): SmsSettingModel? {
        val baseModel = request { shopApi.getSmsSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model = baseModel.data
                if (model != null) {
                    saveSmsSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * True only when code is 0 and the data's status is exactly "on". Null data makes the safe
     * call compare null with "on", which gives false, and any other code also gives false, so a
     * failure looks the same as an off setting.
     */
    suspend fun getFenveTixSetting(shopId: String): Boolean {
        val baseModel = request { shopApi.getFenveTixSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model = baseModel.data
                model?.status == "on"
            }

            else -> false
        }
        return retModel
    }

    /**
     * An empty staff list is reported as a failure, just as a failed request is.
     */
    suspend fun getOnGoingShiftStaffs(shopId: String): Result<List<OnGoingShiftStaffItemModel>> {
        val baseModel = request { shopApi.getOnGoingShiftStaffs(shopId) }
        if (baseModel.code == 0) {
            val onGoingShiftStaffModel = baseModel.data
            val list = onGoingShiftStaffModel?.items
            if (onGoingShiftStaffModel != null && list != null && list.isNotEmpty()) {
                return Result.success(list)
            }
        }
        return Result.failure(CommonApiException())
    }

    /**
     * Fetch-and-save into the delivery setting key that getDeliverySettingFromLocal reads.
     */
    suspend fun getDeliverySettingPad(shopId: String): DeliverySettingModel? {
        val baseModel = request { shopApi.getDeliverySetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model: DeliverySettingModel? = baseModel.data
                if (model != null) {
                    saveDeliverySetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Asks with the fixed client type "mobile". Code 0 succeeds even with null data. Nothing is
     * stored here; fetchUserPermission does the saving.
     */
    suspend fun queryPermission(shopId: String): Result<UserPermission?> {
        val baseModel = request { shopApi.getUserPermission(shopId, "mobile") }
        if (baseModel.code == 0) {
            return Result.success(baseModel.data)
        }
        return Result.failure(CommonApiException())
    }

    /**
     * Fetch-and-save feeding getShopSettingFromLocal; fetchShopSetting and requestShopSetting
     * reach the server through this method.
     */
    suspend fun getShopSettingPad(shopId: String): ShopSettingModel? {
        val baseModel = request { shopApi.getShopSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model: ShopSettingModel? = baseModel.data
                if (model != null) {
                    saveShopSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Keyed by supplier id, not shop id. The result goes to the single supplier_manage key, so
     * fetching another supplier replaces the stored copy.
     */
    suspend fun getShopSupplierManagePad(supplierId: String): ShopSupplierManageModel? {
        val baseModel = request { shopApi.getSupplierManage(supplierId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model: ShopSupplierManageModel? = baseModel.data
                if (model != null) {
                    saveShopSupplierManage(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Fetch-and-save feeding getEInvoiceSettingFromLocal and the cache-first getEInvoiceSetting
     * overload.
     */
    suspend fun getEInvoiceSetting(shopId: String): EInvoiceSettingModel? {
        val baseModel = request { shopApi.getEInvoiceSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model = baseModel.data
                if (model != null) {
                    saveEInvoiceSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Fetch-and-save feeding getShopOnlineOrderStatusSettingLocal.
     */
    suspend fun getShopOnlineOrderStatusSetting(shopId: String): OnlineOrderStatusSettingModel? {
        val baseModel = request { shopApi.getOnlineOrderStatusSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val shopOnlineOrderStatusSettingModel: OnlineOrderStatusSettingModel? =
                    baseModel.data
                if (shopOnlineOrderStatusSettingModel != null) {
                    saveOnlineOrderStatusSetting(shopOnlineOrderStatusSettingModel)
                }
                shopOnlineOrderStatusSettingModel
            }

            else -> null
        }
        return retModel
    }

    /**
     * Returns the operate setting without saving it; updateShopOperateSettingCache is the step
     * that writes it to the cache key.
     */
    suspend fun getShopOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        val baseModel = request { shopApi.getOperateSetting(shopId) }
        val model = baseModel.data
        if (baseModel.code == 0 && model != null) {
            return Result.success(model)
        }
        return Result.failure(CommonApiException())
    }

    /**
     * Network overload: code 0 with data saves under org_setting, which the no-argument
     * getShopOrgSetting and getCachedOrgSetting read.
     */
    suspend fun getShopOrgSetting(shopId: String): ShopOrgSettingModel? {
        val baseModel = request { shopApi.getShopOrgSetting(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model = baseModel.data
                if (model != null) {
                    saveShopOrgSetting(model)
                }
                model
            }

            else -> null
        }
        return retModel
    }

    /**
     * Returns the copy getSmsSetting(shopId) saved; null when nothing is stored or the JSON fails
     * to parse.
     */
    suspend fun getSmsSettingFromLocal(): SmsSettingModel? {
        var modelItem: SmsSettingModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_SMS_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, SmsSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Returns the copy saveOnlineOrderStatusSetting wrote, with the same null rule.
     */
    suspend fun getShopOnlineOrderStatusSettingLocal(): OnlineOrderStatusSettingModel? {
        var modelItem: OnlineOrderStatusSettingModel? = null
        val json =
            PreferenceStore.get(context, PRE_KEY_ONLINE_ORDER_STATUS_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, OnlineOrderStatusSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    suspend fun getEInvoiceSettingFromLocal(): EInvoiceSettingModel? {
        var modelItem: EInvoiceSettingModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_E_INVOICE_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, EInvoiceSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Returns the shop setting saved by getShopSettingPad; requestShopSetting falls back to this
     * when a fetch fails and noCache is not set.
     */
    suspend fun getShopSettingFromLocal(): ShopSettingModel? {
        var modelItem: ShopSettingModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_SHOP_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ShopSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    suspend fun getShopSupplierManageFromLocal(): ShopSupplierManageModel? {
        var modelItem: ShopSupplierManageModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_SUPPLIER_MANAGE, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ShopSupplierManageModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Returns the shop written by saveShopInfo. getShopId, the payment-terminal key and
     * checkUpgradePopup all read the shop through this method.
     */
    suspend fun getShopInfoFromLocal(): ShopModelItem? {
        var modelItem: ShopModelItem? = null
        val json = PreferenceStore.get(context, PRE_KEY_SHOP, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ShopModelItem::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Reads through the instance key paymentConfigurationKey instead of a companion constant.
     */
    suspend fun getPaymentConfigurationFromLocal(): PaymentConfigurationModel? {
        var modelItem: PaymentConfigurationModel? = null
        val json = PreferenceStore.get(context, paymentConfigurationKey, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, PaymentConfigurationModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Gives "" instead of null when nothing is stored or parsing fails. The logo was written as a
     * Gson JSON string, so it is parsed back through Gson instead of being used raw.
     */
    suspend fun getShopLogoLocal(): String {
        var modelItem = ""
        val json = PreferenceStore.get(context, PRE_KEY_SHOP_LOGO, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, String::class.java)
            } catch (e: Exception) {
                ""
            }
        }
        return modelItem
    }


    /**
     * Code 0 always succeeds, even with null data, in which case nothing is saved. Any other code
     * returns a failure straight from the when branch.
     */
    suspend fun getPaymentConfiguration(shopId: String): Result<PaymentConfigurationModel?> {
        val baseModel = request { shopApi.getPaymentConfiguration(shopId) }
        val retModel = when (baseModel.code) {
            0 -> {
                val model: PaymentConfigurationModel? = baseModel.data
                if (model != null) {
                    savePaymentConfiguration(model)
                }
                Result.success(baseModel.data)
            }

            else -> return Result.failure(CommonApiException())
        }
        return retModel
    }

    suspend fun savePaymentConfiguration(paymentConfiguration: PaymentConfigurationModel) {
        val json = GsonUtils.toJson(paymentConfiguration)
        PreferenceStore.put(context, paymentConfigurationKey, json)
    }


    /**
     * The request map holds only shop_id. Code 0 succeeds with the data as given, null included;
     * any other code fails.
     */
    suspend fun getShopVersion(
        shopId: String,
        companyId: String
    ): Result<ShopVersionModel?> {
        val baseModel = request {
            val param = mapOf(
                "shop_id" to shopId
            )
            shopApi.queryShopVersions(param)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Runs on IO. Code 0 with null data and any other code both become a CommonApiException
     * failure, so a success always holds a shop.
     */
    suspend fun getShopDetailModel(shopId: String): Result<ShopModelItem?> {
        val baseModel = withContext(Dispatchers.IO) {
            val param = mapOf(
                "shop_id" to shopId
            )
            // The error-handling call of FetchShopDetailModel.kt: a failed request (a 401 among
            // them, which ends the session) comes back as an error response.
            getShopDetailModel(param)
        }
        return if (baseModel.code == 0) {
            baseModel.data?.let {
                Result.success(it)
            } ?: Result.failure(CommonApiException())
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Writes the SMS copy that getSmsSettingFromLocal and the cache-first SMS calls return.
     */
    suspend fun saveSmsSetting(smsSettingModel: SmsSettingModel) {
        val json = GsonUtils.toJson(smsSettingModel)
        PreferenceStore.put(context, PRE_KEY_SMS_SETTING, json)
    }

    suspend fun saveOnlineOrderStatusSetting(model: OnlineOrderStatusSettingModel) {
        val json = GsonUtils.toJson(model)
        PreferenceStore.put(context, PRE_KEY_ONLINE_ORDER_STATUS_SETTING, json)
    }

    /**
     * Remembers the last order-type choice; getChooseOrderTypeCache reads it back.
     */
    suspend fun saveChooseOrderTypeCache(chooseOrderTypeCache: ChooseOrderTypeCacheModel) {
        val json = GsonUtils.toJson(chooseOrderTypeCache)
        PreferenceStore.put(context, PRE_KEY_CHOOSE_ORDER_TYPE_CACHE, json)
    }

    /**
     * Never returns null: nothing stored and unparsable JSON both give the default model built
     * first.
     */
    suspend fun getChooseOrderTypeCache(): ChooseOrderTypeCacheModel {
        var modelItem = ChooseOrderTypeCacheModel(
            true, "take-away", "take-away"
        )
        val json = PreferenceStore.get(context, PRE_KEY_CHOOSE_ORDER_TYPE_CACHE, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ChooseOrderTypeCacheModel::class.java)
            } catch (e: Exception) {
                modelItem
            }
        }
        return modelItem
    }

    suspend fun saveEInvoiceSetting(eInvoiceSettingModel: EInvoiceSettingModel) {
        val json = GsonUtils.toJson(eInvoiceSettingModel)
        PreferenceStore.put(context, PRE_KEY_E_INVOICE_SETTING, json)
    }

    suspend fun saveDeliverySetting(deliverySettingModel: DeliverySettingModel) {
        val json = GsonUtils.toJson(deliverySettingModel)
        PreferenceStore.put(context, PRE_KEY_DELIVERY_SETTING, json)
    }

    /**
     * Returns the copy saved by saveDeliverySetting; null when nothing is stored or it fails to
     * parse.
     */
    suspend fun getDeliverySettingFromLocal(): DeliverySettingModel? {
        var modelItem: DeliverySettingModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_DELIVERY_SETTING, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, DeliverySettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    suspend fun saveShopSetting(shopSettingModel: ShopSettingModel) {
        val json = GsonUtils.toJson(shopSettingModel)
        PreferenceStore.put(context, PRE_KEY_SHOP_SETTING, json)
    }

    suspend fun saveShopSupplierManage(model: ShopSupplierManageModel) {
        val json = GsonUtils.toJson(model)
        PreferenceStore.put(context, PRE_KEY_SUPPLIER_MANAGE, json)
    }

    suspend fun saveShopOrgSetting(shopModel: ShopOrgSettingModel) {
        val json = GsonUtils.toJson(shopModel)
        PreferenceStore.put(context, PRE_KEY_ORG_SETTING, json)
    }

    /**
     * Saving the shop takes several writes in order: the shop JSON, its id as a JSON string under
     * cur_shop_id, the Crashlytics store_code key (empty when the shop has none), then the logo.
     * Every later read that keys on the shop id depends on this having run.
     */
    suspend fun saveShopInfo(shopModelItem: ShopModelItem) {
        val json = GsonUtils.toJson(shopModelItem)
        PreferenceStore.put(context, PRE_KEY_SHOP, json)

        // toJson of a string stores it with JSON quotes, so a reader must parse it back with Gson
        // instead of using the raw value.
        val curShopIdJson = GsonUtils.toJson(shopModelItem.shopId)
        PreferenceStore.put(context, PRE_KEY_CUR_SHOP_ID, curShopIdJson)

        // 设置firebase默认关联store_code
        FirebaseCrashlytics.getInstance()
            .setCustomKey("store_code", shopModelItem.store_code ?: "")

        saveShopLogo(shopModelItem)
    }

    /**
     * getShopLogoLocal reads this key alone, without parsing the shop JSON.
     */
    suspend fun saveShopLogo(shopModelItem: ShopModelItem) {
        val json = GsonUtils.toJson(shopModelItem.logo)
        PreferenceStore.put(context, PRE_KEY_SHOP_LOGO, json)
    }

    /**
     * Reads the operate-setting copy that updateShopOperateSettingCache writes;
     * getCachedOperateSetting returns the same value.
     */
    suspend fun getShopOperateSettingCache(): ShopOperateSettingModel? {
        var modelItem: ShopOperateSettingModel? = null
        val json =
            PreferenceStore.get(context, PRE_KEY_SHOP_OPERATE_SETTING_CACHE, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, ShopOperateSettingModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Fetches and writes the cache only on success. A failure returns null and leaves the older
     * cached copy, so getShopOperateSettingCache can still return it.
     */
    suspend fun updateShopOperateSettingCache(shopId: String): ShopOperateSettingModel? {
        val result = getShopOperateSetting(shopId)
        val shopOperateSettingModel = if (result.isSuccess) {
            result.getOrThrow()
        } else {
            return null
        }
        val json = GsonUtils.toJson(shopOperateSettingModel)
        PreferenceStore.put(context, PRE_KEY_SHOP_OPERATE_SETTING_CACHE, json)
        return shopOperateSettingModel
    }

    /**
     * Sends the full model together with the list of field names and the shop id, on IO. It does
     * not go through request, so a thrown error reaches the caller. The cache key is not touched
     * here; updateShopOperateSettingCache is what refreshes it.
     */
    suspend fun updateOperateSetting(
        shopId: String,
        operateSetting: ShopOperateSettingModel,
        fieldList: List<String>
    ): BaseModel<Any> = withContext(Dispatchers.IO) {
        val params =
            mapOf("fields" to fieldList, "operate_setting" to operateSetting, "shop_id" to shopId)
        shopApi.updateOperateSetting(params)
    }

    /**
     * The key is the stored shop id followed by payment_terminal_config; shop "s1" gives
     * "s1payment_terminal_config", so each shop keeps its own entry. With no shop stored, the null
     * id enters the template as the text "null". Save, get and remove all build the key this way.
     */
    suspend fun savePaymentTerminalConfig(config: PaymentTerminalConfigModel) {
        val key =
            "${getShopInfoFromLocal()?.shopId}payment_terminal_config"
        val json = GsonUtils.toJson(config)
        PreferenceStore.put(context, key, json)
    }

    /**
     * Builds the same per-shop key as savePaymentTerminalConfig. After the stored shop changes,
     * this reads the new shop's entry; the old one stays under its own key.
     */
    suspend fun getPaymentTerminalConfig(): PaymentTerminalConfigModel? {
        var modelItem: PaymentTerminalConfigModel? = null
        val key =
            "${getShopInfoFromLocal()?.shopId}payment_terminal_config"
        val json = PreferenceStore.get(context, key, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, PaymentTerminalConfigModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    /**
     * Removes only the entry of the shop stored now.
     */
    suspend fun removePaymentTerminalConfig() {
        val key =
            "${getShopInfoFromLocal()?.shopId}payment_terminal_config"
        PreferenceStore.remove(context, key)
    }

    /**
     * Writes the copy that getPinLoginShopInfo, loadPinLoginShopInfo and setPinLoginEnable read.
     */
    suspend fun savePinLoginShopInfo(shopInfo: PinLoginShopInfoModel) {
        val json = GsonUtils.toJson(shopInfo)
        PreferenceStore.put(context, PRE_KEY_PIN_LOGIN, json)
    }

    /**
     * Uses the stored shop's id and supplier id, each "" when no shop is stored. The call skips
     * the request wrapper, so a thrown error reaches the caller. Code 0 stores non-null data under
     * upgrade_popup for getUpgradePopup; any other code gives null and keeps the old copy.
     */
    suspend fun checkUpgradePopup(deviceType: String): UpgradePopupModel? {
        val retModel =
            withContext(Dispatchers.IO) {
                val shop = getShopInfoFromLocal()
                localStore.checkUpgradePopup(deviceType, shop?.shopId.orEmpty(), shop?.supplierId.orEmpty())
            }
        if (retModel.code == 0) {
            retModel.data?.let { saveLocal(PRE_KEY_UPGRADE_POPUP, it) }
            return retModel.data
        }
        return null
    }

    /**
     * Count of failed PIN logins; null when none is stored, for example after
     * clearPinLoginErrorTimes.
     */
    suspend fun getPinLoginErrorTimes(): PinLoginErrorTimesModel? {
        var modelItem: PinLoginErrorTimesModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_PIN_LOGIN_ERROR_TIMES, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, PinLoginErrorTimesModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    suspend fun clearPinLoginErrorTimes() {
        PreferenceStore.remove(context, PRE_KEY_PIN_LOGIN_ERROR_TIMES)
    }

    /**
     * Read, add one, write: starts from a fresh model when nothing is stored, adds one, then saves
     * and returns it. Trace: a stored count of 2 is saved and returned as 3.
     */
    suspend fun incrementPinLoginErrorTimes(): PinLoginErrorTimesModel {
        val model = getPinLoginErrorTimes() ?: PinLoginErrorTimesModel()
        model.errorTimes++
        val json = GsonUtils.toJson(model)
        PreferenceStore.put(context, PRE_KEY_PIN_LOGIN_ERROR_TIMES, json)
        return model
    }

    /**
     * Returns the stored PIN-login shop info, null when absent or unparsable.
     */
    suspend fun getPinLoginShopInfo(): PinLoginShopInfoModel? {
        var modelItem: PinLoginShopInfoModel? = null
        val json = PreferenceStore.get(context, PRE_KEY_PIN_LOGIN, "") as String
        if (!StringUtils.isEmpty(json)) {
            modelItem = try {
                GsonUtils.fromJson(json, PinLoginShopInfoModel::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return modelItem
    }

    suspend fun saveAttendanceSetting(attendanceSettingModel: AttendanceSettingModel) {
        val json = GsonUtils.toJson(attendanceSettingModel)
        PreferenceStore.put(context, PRE_KEY_ATTENDANCE_SETTING, json)
    }

    suspend fun saveShiftSetting(shiftSettingModel: ShiftSettingModel) {
        val json = GsonUtils.toJson(shiftSettingModel)
        PreferenceStore.put(context, PRE_KEY_SHIFT_SETTING, json)
    }

    /**
     * Network overload. Success needs code 0 and non-null data; a null is_support inside it reads
     * as false through orFalse.
     */
    suspend fun getPinLoginSupport(shopId: String): Result<Boolean> {
        val baseModel = request { shopApi.getPinLoginSupport(shopId) }
        val data = baseModel.data
        return if (baseModel.code == 0 && data != null) {
            Result.success(data.is_support.orFalse())
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Changes only existing stored info; with none stored the call does nothing.
     */
    suspend fun setPinLoginEnable(enable: Boolean) {
        val model = getPinLoginShopInfo()
        if (model != null) {
            model.enable = enable
            savePinLoginShopInfo(model)
        }
    }

    // ---- The calls of module_common's ShopUtil: the local copy of each setting, and its fetch
    // with the caller's cache flags (a cache flag reads the local copy first; a fetch that
    // succeeds replaces the local copy). The settings that only app.shop.api.ShopApi serves
    // (company, attendance detail) go through it.

    private val settingApi: ShopApi by lazy { NetworkManager.apiRetrofit.create(ShopApi::class.java) }

    /**
     * The shop's third-party card terminals of a payment platform (e.g. "payments_hub"); with
     * onlySupportBatch only those that can batch-close. Null when the request fails.
     */
    suspend fun getThirdPartyTerminalList(
        shopId: String,
        platform: String,
        onlySupportBatch: Boolean
    ): List<ThirdPartyTerminalItemModel>? {
        // A mutable map, so the batch flag can be added below.
        val params = mutableMapOf<String, Any?>("shop_id" to shopId, "third_party_platform" to platform)
        // The flag is added only when true; with false the key is left out of the request instead
        // of being sent as false.
        if (onlySupportBatch) params["is_support_batch"] = true
        val baseModel = try {
            // Errors here are caught and turned into null without going through request, so a 401
            // does not reach TokenManager from this call.
            withContext(Dispatchers.IO) { settingApi.getThirdPartyTerminals(params) }
        } catch (e: Exception) {
            return null
        }
        // Code 0 with null data or no items gives an empty list, not null, so null means the
        // request failed.
        return if (baseModel.code == 0) baseModel.data?.items.orEmpty() else null
    }

    /** The shop's own couriers (own-courier delivery), with whether each has opened a shift. */
    suspend fun getCourierList(shopId: String): Result<List<CourierInfoModel>?> {
        val baseModel = try {
            // A thrown error becomes the failure itself. A non-zero code becomes
            // CommonApiException carrying the server's msg, and code 0 with no items succeeds with
            // an empty list.
            withContext(Dispatchers.IO) { settingApi.getCouriers(shopId) }
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return if (baseModel.code == 0) Result.success(baseModel.data?.items.orEmpty())
        else Result.failure(CommonApiException(baseModel.msg))
    }

    /** The application context; named so that it does not clash with the property's getter. */
    @JvmName("requireContext")
    fun getContext(): Context = context

    /**
     * Shared writer for the keys used by the cache-flag methods below.
     */
    private suspend fun saveLocal(key: String, model: Any) {
        PreferenceStore.put(context, key, GsonUtils.toJson(model))
    }

    /**
     * Same rule as the hand-written local readers: "" or unparsable JSON gives null. The caller
     * must pass the class that was stored under that key.
     */
    private suspend fun <T> readLocal(key: String, type: Class<T>): T? {
        val json = PreferenceStore.get(context, key, "") as String
        if (StringUtils.isEmpty(json)) return null
        return try {
            GsonUtils.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Every request-wrapped call runs here on IO. Any Throwable is caught and printed, and an HTTP
     * 401 also invalidates the token through TokenManager. ApiException then turns the error into
     * a BaseModel, so callers read its code as they would a server answer.
     */
    private suspend fun <T> request(call: suspend () -> BaseModel<T>): BaseModel<T> =
        withContext(Dispatchers.IO) {
            try {
                call()
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) {
                    TokenManager.invalidateToken()
                }
                ApiException.from(e).toResponse()
            }
        }

    /** The id of the stored shop, or "" when none is stored. */
    suspend fun getShopId(): String = getShopInfoFromLocal()?.shopId.orEmpty()

    /**
     * getShopInfo, getShopModelItem and getLocalShopItem all return the same stored shop.
     */
    suspend fun getShopInfo(): ShopModelItem? = getShopInfoFromLocal()

    suspend fun getShopModelItem(): ShopModelItem? = getShopInfoFromLocal()

    suspend fun getLocalShopItem(): ShopModelItem? = getShopInfoFromLocal()

    /** The stored shop, which a failed load may fall back to; null when none is stored. */
    suspend fun loadRetryAvailable(): ShopModelItem? = getShopInfoFromLocal()

    /**
     * Same writes as saveShopInfo, Crashlytics key and logo included.
     */
    suspend fun saveShopItem(item: ShopModelItem) = saveShopInfo(item)

    /**
     * With useCache and a stored shop, that shop is returned without a request. Otherwise the
     * fetch result must be non-null; mapCatching turns a null into a failure.
     */
    suspend fun fetchShopItem(shopId: String, useCache: Boolean): Result<ShopModelItem> {
        if (useCache) getShopInfoFromLocal()?.let { return Result.success(it) }
        return getShopDetailModel(shopId).mapCatching { requireNotNull(it) }
    }

    suspend fun getShopSetting(): ShopSettingModel? = getShopSettingFromLocal()

    suspend fun getLocalShopSetting(): ShopSettingModel? = getShopSettingFromLocal()

    /**
     * useCache reads the stored copy first; a missing copy falls through to getShopSettingPad,
     * which saves on success.
     */
    suspend fun fetchShopSetting(shopId: String, useCache: Boolean = false): ShopSettingModel? {
        if (useCache) getShopSettingFromLocal()?.let { return it }
        return getShopSettingPad(shopId)
    }

    /**
     * With noCache the answer of the server is all: a failed fetch gives null rather than the
     * local copy.
     */
    suspend fun requestShopSetting(shopId: String, useCache: Boolean, noCache: Boolean): ShopSettingModel? {
        // Trace: useCache true, noCache false and a stored copy returns the copy at once. noCache
        // true skips the stored read, and a failed fetch gives null. With noCache false, a failed
        // fetch falls back to the stored copy.
        if (useCache && !noCache) getShopSettingFromLocal()?.let { return it }
        val model = getShopSettingPad(shopId)
        if (model != null || noCache) return model
        return getShopSettingFromLocal()
    }

    suspend fun getShopFullSetting(): ShopFullSettingModel? = getShopFullSettingFromLocal()

    suspend fun loadShopFullSetting(): ShopFullSettingModel? = getShopFullSettingFromLocal()

    /** forceRemoteTaxRates fetches the setting (with its tax rates) even when a copy is stored. */
    suspend fun getShopFullSetting(shopId: String, useCache: Boolean, forceRemoteTaxRates: Boolean): ShopFullSettingModel? =
        getShopFullSetting(shopId, useCache && !forceRemoteTaxRates)

    /**
     * Read from user_permission, which fetchUserPermission writes; queryPermission alone does not
     * write it.
     */
    suspend fun getShopPermission(): UserPermission? = readLocal(PRE_KEY_USER_PERMISSION, UserPermission::class.java)

    suspend fun fetchUserPermission(shopId: String, useCache: Boolean): Result<UserPermission?> {
        if (useCache) getShopPermission()?.let { return Result.success(it) }
        // Only a successful non-null permission is saved; a success carrying null leaves the older
        // copy.
        return queryPermission(shopId).onSuccess { permission ->
            permission?.let { saveLocal(PRE_KEY_USER_PERMISSION, it) }
        }
    }

    /**
     * No-argument overload, local only; the shopId overload is the network fetch.
     */
    suspend fun getShopOrgSetting(): ShopOrgSettingModel? = getCachedOrgSetting()

    suspend fun getCachedOrgSetting(): ShopOrgSettingModel? = readLocal(PRE_KEY_ORG_SETTING, ShopOrgSettingModel::class.java)

    suspend fun getOrgSetting(shopId: String, useCache: Boolean = false): ShopOrgSettingModel? {
        // A cache hit returns without a request; otherwise the network overload fetches and saves
        // under the same key.
        if (useCache) getCachedOrgSetting()?.let { return it }
        return getShopOrgSetting(shopId)
    }

    /**
     * forceRefresh wins over useCache: the cache is read only when useCache is set and
     * forceRefresh is not.
     */
    suspend fun requestOrgSetting(shopId: String, useCache: Boolean, forceRefresh: Boolean): ShopOrgSettingModel? =
        getOrgSetting(shopId, useCache && !forceRefresh)

    suspend fun getCachedOperateSetting(): ShopOperateSettingModel? = getShopOperateSettingCache()

    /**
     * Does not save; the operate cache changes only through updateShopOperateSettingCache.
     */
    suspend fun requestOperateSetting(shopId: String): Result<ShopOperateSettingModel> = getShopOperateSetting(shopId)

    /**
     * Local overload; the overload taking shopId asks the server.
     */
    suspend fun getPinLoginSupport(): PinLoginSupportModel? = readLocal(PRE_KEY_PIN_LOGIN_SUPPORT, PinLoginSupportModel::class.java)

    /**
     * Whether the shop lets staff log in with a PIN. With allowFallback, a failed fetch gives the
     * stored answer when there is one.
     */
    suspend fun fetchPinLoginSupport(shopId: String, useCache: Boolean, allowFallback: Boolean): Result<Boolean> {
        // Under useCache a stored answer returns at once, with a null is_support read as false.
        if (useCache) getPinLoginSupport()?.let { return Result.success(it.is_support.orFalse()) }
        val result = getPinLoginSupport(shopId)
        // A successful answer is wrapped in PinLoginSupportModel and stored, so the next cache
        // read sees it.
        result.onSuccess { saveLocal(PRE_KEY_PIN_LOGIN_SUPPORT, PinLoginSupportModel(it)) }
        // Trace: the fetch fails, allowFallback is set and an answer is stored, so that answer
        // comes back as a success. With nothing stored or allowFallback off, the failure is
        // returned.
        if (result.isFailure && allowFallback) {
            getPinLoginSupport()?.let { return Result.success(it.is_support.orFalse()) }
        }
        return result
    }

    suspend fun loadPinLoginShopInfo(): PinLoginShopInfoModel? = getPinLoginShopInfo()

    suspend fun updatePinLoginShopInfo(info: PinLoginShopInfoModel) = savePinLoginShopInfo(info)

    suspend fun getPaymentConfigurationCache(): PaymentConfigurationModel? = getPaymentConfigurationFromLocal()

    /**
     * A cache hit returns without a request; otherwise getPaymentConfiguration fetches and saves.
     */
    suspend fun fetchPaymentConfiguration(shopId: String, useCache: Boolean): Result<PaymentConfigurationModel?> {
        if (useCache) getPaymentConfigurationFromLocal()?.let { return Result.success(it) }
        return getPaymentConfiguration(shopId)
    }

    /**
     * A cache hit returns at once; otherwise getShopOnlineOrderStatusSetting fetches and saves.
     */
    suspend fun getOnlineOrderStatusSetting(shopId: String, useCache: Boolean): OnlineOrderStatusSettingModel? {
        if (useCache) getShopOnlineOrderStatusSettingLocal()?.let { return it }
        return getShopOnlineOrderStatusSetting(shopId)
    }

    suspend fun getSmsSetting(): SmsSettingModel? = getSmsSettingFromLocal()

    suspend fun getShopSmsSetting(shopId: String): SmsSettingModel? = getSmsSetting(shopId)

    /**
     * Inverse flag: the stored copy is read unless forceRefresh is set, so forceRefresh false with
     * nothing stored still fetches.
     */
    suspend fun getSmsSetting(shopId: String, forceRefresh: Boolean): SmsSettingModel? {
        if (!forceRefresh) getSmsSettingFromLocal()?.let { return it }
        return getSmsSetting(shopId)
    }

    /** isForce fetches even when a copy is stored; the call is the same for the CPOS device. */
    suspend fun querySmsSetting(shopId: String, isCpos: Boolean, isForce: Boolean): SmsSettingModel? =
        getSmsSetting(shopId, isForce)

    suspend fun getSupplierManage(): ShopSupplierManageModel? = getShopSupplierManageFromLocal()

    /**
     * Network only; a success replaces the single stored supplier copy.
     */
    suspend fun getSupplierManageById(supplierId: String): ShopSupplierManageModel? = getShopSupplierManagePad(supplierId)

    /** shopId is the supplier whose management setting is read. */
    suspend fun getSupplierManage(shopId: String, forceRefresh: Boolean): ShopSupplierManageModel? {
        // Same inverse-flag shape as getSmsSetting(shopId, forceRefresh); the id is passed on as
        // the supplier id.
        if (!forceRefresh) getShopSupplierManageFromLocal()?.let { return it }
        return getShopSupplierManagePad(shopId)
    }

    /** isForce fetches even when a copy is stored; the call is the same for the CPOS device. */
    suspend fun queryShopSupplierManage(shopId: String, isCpos: Boolean, isForce: Boolean): ShopSupplierManageModel? =
        getSupplierManage(shopId, isForce)

    /**
     * Always reaches the server through the two-argument getShopVersion; no stored copy of the
     * version exists in this class.
     */
    suspend fun getShopVersion(shopId: String, forceRefresh: Boolean): Result<ShopVersionModel?> =
        getShopVersion(shopId = shopId, companyId = "")

    /**
     * A cache hit returns at once; otherwise the network overload fetches and saves.
     */
    suspend fun getEInvoiceSetting(shopId: String, useCache: Boolean): EInvoiceSettingModel? {
        if (useCache) getEInvoiceSettingFromLocal()?.let { return it }
        return getEInvoiceSetting(shopId)
    }

    /**
     * Last popup stored by checkUpgradePopup.
     */
    suspend fun getUpgradePopup(): UpgradePopupModel? = readLocal(PRE_KEY_UPGRADE_POPUP, UpgradePopupModel::class.java)

    suspend fun getCompanySetting(): CompanySettingModel? = readLocal(PRE_KEY_COMPANY_SETTING, CompanySettingModel::class.java)

    /** The company (supplier) setting; preferCache reads the stored copy first unless forceRemote. */
    suspend fun getCompanySetting(supplierId: String, preferCache: Boolean, forceRemote: Boolean): CompanySettingModel? {
        // Trace: preferCache true, forceRemote false and a stored copy returns the copy;
        // forceRemote true always fetches.
        if (preferCache && !forceRemote) getCompanySetting()?.let { return it }
        // Goes to settingApi instead of shopApi, but still through request.
        val baseModel = request { settingApi.getCompanySetting(supplierId) }
        val model = baseModel.data
        // A failed fetch returns null without falling back to the stored copy.
        if (baseModel.code == 0 && model != null) {
            saveLocal(PRE_KEY_COMPANY_SETTING, model)
            return model
        }
        return null
    }

    suspend fun getAttendanceComprehensiveSetting(): AttendanceComprehensiveSettingModel? =
        readLocal(PRE_KEY_ATTENDANCE_COMPREHENSIVE_SETTING, AttendanceComprehensiveSettingModel::class.java)

    suspend fun getAttendanceComprehensiveSetting(shopId: String, useCache: Boolean): AttendanceComprehensiveSettingModel? {
        if (useCache) getAttendanceComprehensiveSetting()?.let { return it }
        // Same shape as getCompanySetting: a success is saved and returned, and a failure gives
        // null with the stored copy left as it was.
        val baseModel = request { settingApi.getAttendanceComprehensiveDetail(shopId) }
        val model = baseModel.data
        if (baseModel.code == 0 && model != null) {
            saveLocal(PRE_KEY_ATTENDANCE_COMPREHENSIVE_SETTING, model)
            return model
        }
        return null
    }

    /**
     * The attendance setting of the shop; with shouldDelay a failed fetch gives the stored copy.
     */
    suspend fun getAttendanceSetting(shopId: String, useCache: Boolean, shouldDelay: Boolean): AttendanceComprehensiveSettingModel? {
        // Trace: shouldDelay set and the fetch fails, so the stored comprehensive copy is
        // returned. If useCache already found no copy, the fallback reads the same empty key and
        // also returns null.
        val model = getAttendanceComprehensiveSetting(shopId, useCache)
        if (model == null && shouldDelay) return getAttendanceComprehensiveSetting()
        return model
    }

    /**
     * The list is stored wrapped in DeliveryPlatformListModel and unwrapped here; null when
     * nothing is stored.
     */
    suspend fun getDeliveryPlatform(): List<DeliveryPlatformListItemModel>? =
        readLocal(PRE_KEY_DELIVERY_PLATFORM, DeliveryPlatformListModel::class.java)?.platform_list

    /**
     * The delivery platforms of a country. useCache gives the stored list when there is one; with
     * shouldDelay a failed fetch gives the stored list.
     */
    suspend fun getShopList(country: String, useCache: Boolean, shouldDelay: Boolean): Result<List<DeliveryPlatformListItemModel>> {
        if (useCache) getDeliveryPlatform()?.let { return Result.success(it) }
        val result = getDeliveryPlatformList(country)
        // Only a success is stored, and getDeliveryPlatformList treats an empty list as failure,
        // so the stored list always has at least one platform.
        result.onSuccess { saveLocal(PRE_KEY_DELIVERY_PLATFORM, DeliveryPlatformListModel(it)) }
        // Trace: the fetch fails, shouldDelay is set and a list is stored, so that list comes back
        // as a success; otherwise the failure is returned.
        if (result.isFailure && shouldDelay) {
            getDeliveryPlatform()?.let { return Result.success(it) }
        }
        return result
    }
}
