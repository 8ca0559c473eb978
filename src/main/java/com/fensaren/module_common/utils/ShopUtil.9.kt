/*
 * Holds the shop's loaded settings in shared mutable fields and pushes them into the app's state
 * stores and entry gates. applyLoadedConfigs is the entry point. It starts a detached dish sync,
 * publishes the shift, attendance, SMS and operate settings, and aligns the server's pin login
 * record with the cached support flag. It then hands off to initPermissionAndSession, which
 * applies permissions, entry visibility, the persisted module setting and the saved session. Every
 * step reads the fields instead of taking parameters, so the fields must be assigned before
 * applyLoadedConfigs is called.
 */
package com.fensaren.module_common.utils

import account.SessionManager
import app.utils.UserSessionStore
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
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
import com.fensaren.data.shop.model.enableCheckoutTwilioSms
import com.fensaren.data.shop.model.enableRefundTwilioSms
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.utils.DataCacheUtil
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.watchedCacheKeys
import entry.ResumeGate
import extensions.orFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import session.SessionStore
import state.AttendanceStateStore
import tracking.Tracder
import userinfo.OperatorIdProvider

/**
 * A single process-wide instance, so every field is shared by all callers and keeps whatever value
 * was last assigned.
 */
object ShopUtil {

    /**
     * All settings start as null, and each step that reads them skips its work or publishes null
     * or false until they are assigned.
     */
    var shopModelItem: ShopModelItem? = null
    var shopSettingModel: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var operateSetting: ShopOperateSettingModel? = null
    var supplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var orgSetting: ShopOrgSettingModel? = null
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    var shopVersion: ShopVersionModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var smsSetting: SmsSettingModel? = null
    var receiptTemplate: ReceiptTemplateModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    var companySetting: CompanySettingModel? = null
    var userPermission: UserPermission? = null
    var cachedList: List<*>? = null
    val eventFlow = MutableSharedFlow<Any>()

    suspend fun applyLoadedConfigs(
        repository: ShopRepository,
        operatorIdProvider: OperatorIdProvider,
        dishRepository: DishRepository,
        s1: String
    ) {
        // The sync runs in its own scope with a SupervisorJob on the IO dispatcher, so this
        // function does not wait for it and a failure there does not cancel the caller.
        DataCacheUtil.cachedDishModel()?.let { dishModel ->
            CoroutineScope(SupervisorJob().plus(Dispatchers.IO)).launch {
                syncDishesTask(dishRepository, dishModel, s1)
            }
        }

        // Both values are published even when null, which clears any earlier shift or attendance
        // setting.
        AttendanceStateStore.shiftSettingFlow().value = shiftSetting
        AttendanceStateStore.attendanceSettingFlow().value = attendanceSetting

        // Reads the var once so both SMS flags come from the same object, even if the field is
        // reassigned in between.
        val smsSettingVal = smsSetting
        AttendanceStateStore.setCheckoutTwilioSmsEnabled(smsSettingVal?.enableCheckoutTwilioSms().orFalse())
        AttendanceStateStore.setRefundTwilioSmsEnabled(smsSettingVal?.enableRefundTwilioSms().orFalse())

        AttendanceStateStore.operateSettingFlow().value = operateSetting

        // Only the exact status "activated" turns shifts on. A null operateSetting or any other
        // status gives false.
        val isShiftActivated = operateSetting?.shift_feature_status == "activated"
        AttendanceStateStore.shiftActivatedFlow().value = isShiftActivated

        // Pin login is synced before permissions and session are applied. Both calls suspend on
        // repository work.
        syncPinLoginEnable(repository)

        initPermissionAndSession(repository, operatorIdProvider)
    }

    private suspend fun initPermissionAndSession(
        repository: ShopRepository,
        operatorIdProvider: OperatorIdProvider
    ) {
        ResumeGate.entryEnabledFlow().value = AttendanceStateStore.isEntryEnabled()
        // Refresh runs only once an operate setting has been published, so the gate is not
        // re-evaluated against a missing setting.
        if (AttendanceStateStore.operateSettingFlow().value != null) {
            ResumeGate.refresh()
        }

        Tracder.log("OrderEntryDiag-TEMP", mapOf(
            "func" to "applyLoadedConfigs.enter",
            "callStack" to Tracder.callStack(),
            "permissionCacheIsNull" to (userPermission == null),
            "permissionCacheHasOnlineOrder" to (userPermission?.items?.contains("view_online_order") == true),
            "currentUserHasOnlineOrderBefore" to (AttendanceStateStore.currentUserFlow().value?.permissions?.contains("view_online_order") == true),
            "isSupportDineIn" to isSupportDineIn(),
            "isSupportTakeAway" to isSupportTakeAway(),
            "isSupportDelivery" to isSupportDelivery()
        ), upload = true)

        // Overwrite the current user's permissions with the cached shop permissions.
        userPermission?.let { perm ->
            operatorIdProvider.loadUserInfo()?.let { user ->
                user.user.permissions = perm.items.toMutableList()
                // The copied permission list goes to the provider first and then to the session
                // store, so both hold the same overwritten user. If no user info loads,
                // permissions stay unchanged.
                operatorIdProvider.updateUserInfo(user)
                UserSessionStore.setUser(user)

                Tracder.log("OrderEntryDiag-TEMP", mapOf(
                    "func" to "applyLoadedConfigs.afterPermissionOverwrite",
                    "currentUserHasOnlineOrderAfter" to (AttendanceStateStore.currentUserFlow().value?.permissions?.contains("view_online_order") == true),
                    "overwrittenPermissionCount" to perm.items.size
                ), upload = true)
            }
        }

        // The gift card entry shows only when the company setting, its gift card setting and
        // is_open are all present and true.
        ResumeGate.showGiftCardEntryFlow().value = companySetting?.gift_card_setting?.is_open.orFalse()

        // Prefers the cached bar tab setting. Only when that is null does it suspend on loading
        // the full shop setting and rebuild the model, passing both amounts through toInt().
        var cachedBarTabSetting: BarTabSettingModel? = DataCacheUtil.cachedBarTabSetting()
        if (cachedBarTabSetting == null) {
            val shopSetting = repository.loadShopFullSetting()
            val barTabSetting = shopSetting?.bar_tab_setting
            cachedBarTabSetting = barTabSetting?.let {
                BarTabSettingModel(
                    it.allow_payment_method,
                    it.default_auth_amount?.toInt(),
                    it.is_open_pre_auth,
                    it.is_open,
                    it.pre_auth_payment_method,
                    it.shop_id,
                    it.warning_amount?.toInt(),
                    it.warning_amount_percent
                )
            }
        }

        ResumeGate.showBarTabEntryFlow().value = cachedBarTabSetting?.is_open.orFalse()

        // barTabFromDataCache queries the cache again, which tells a cached setting apart from one
        // rebuilt from the repository.
        Tracder.log("OrderEntryDiag-TEMP", mapOf(
            "func" to "applyLoadedConfigs.barTab",
            "barTabFromDataCache" to (DataCacheUtil.cachedBarTabSetting() != null),
            "barTabSettingIsNull" to (cachedBarTabSetting == null),
            "barTabIsOpenIsNull" to (cachedBarTabSetting?.is_open == null),
            "barTabIsOpen" to cachedBarTabSetting?.is_open.orFalse(),
            "isShowBarTarEntryResult" to ResumeGate.showBarTabEntryFlow().value,
            "isShowGiftCardEntryResult" to ResumeGate.showGiftCardEntryFlow().value
        ), upload = true)

        // The cashier flag changes only when a cached value exists. Otherwise the flow keeps its
        // earlier value.
        DataCacheUtil.cachedShowCashier()?.let {
            ResumeGate.showCashierFlow().value = it
        }

        // The operate setting is republished here, after it has been persisted, and the shift flag
        // and gate are recomputed from the same object.
        operateSetting?.let {
            val context = repository.appContext()
            val key = "cache_module_setting"
            // Persist the module setting; failures are only reported for watched keys.
            try {
                // A serialization or write failure is caught so the flow updates below still run.
                // It is logged only when the key is in the watched set and is otherwise dropped
                // silently.
                val json = GsonUtils.toJson(it)
                CacheStore.putString(context, key, json)
            } catch (e: Exception) {
                if (watchedCacheKeys().contains(key)) {
                    Tracder.log("Exception", mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to Tracder.callStack()
                    ))
                }
            }

            AttendanceStateStore.operateSettingFlow().value = it
            AttendanceStateStore.shiftActivatedFlow().value = it.shift_feature_status == "activated"
            ResumeGate.refresh()
        }

        // clearCachedConfig runs only when a payment configuration is present.
        if (paymentConfiguration != null) {
            clearCachedConfig()
        }
        updateLiveData()

        // A saved session is applied only when the store returns one for the app context.
        SessionStore.getInstance(repository.appContext()).load()?.let {
            SessionManager.applySession(it)
        }

        initReceiptTemplates()
    }

    // Fetch the current pin login shop info and sync its enable flag
    // with the cached pin login support setting.
    suspend fun syncPinLoginEnable(repository: ShopRepository) {
        // The cached setting decides both flows. A missing setting or is_support value counts as
        // unsupported.
        val isSupported = pinLoginSupport?.is_support.orFalse()
        AttendanceStateStore.pinLoginSupportedFlow().value = isSupported
        ResumeGate.pinLoginEnabledFlow().value = isSupported

        val info = repository.loadPinLoginShopInfo()
        // The server record is written only when its flag differs from the cached one. For
        // example, is_support true with enable false sends a copy with enable true. Nothing is
        // written when no shop info loads.
        if (info != null && info.enable != isSupported) {
            repository.updatePinLoginShopInfo(info.copy(enable = isSupported))
        }
    }

}
