/*
 * Holds the current shop's data and settings in memory, loading each piece on demand from
 * ShopRepository's local store or remote calls, and pushes the results to shared state flows, the
 * price and money formatters, and event streams. Most getters fill a field on first use and return
 * it after that; useCache flags choose between the stored copy and a fresh remote call. changeShop
 * and requestShopInfo run the full refresh in a fixed order and then emit refresh events.
 * applyCurrencySettings turns paymentConfiguration, or the region code when no currency is set,
 * into formatter settings. orderAutoPrint uses the receipt print settings to emit one print
 * request per enabled receipt type, plus an optional label request.
 */
package app.common.util

import ext.orFalse
import app.events.AppWebSocketManager
import app.eventflow.ToastState
import app.ext.emitAndAwait
import app.format.AppConfig
import app.format.MoneyFormatter
import app.log.MBLogUtils
import app.printer.tag2.PrinterLog
import app.printing.PrintErrorFlow
import app.settings.ShopSettingsState
import preference.PreferenceStore
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderSettingModel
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
import com.fensaren.data.shop.model.enableTwilioSms
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import user.UserRepository
import java.util.UUID

object ShopUtil {
    /**
     * These fields are process-wide, mutable and not synchronized; every method below reads and
     * writes them directly, and clearCache resets all of them except fullSetting.
     */
    var shopInfo: ShopModelItem? = null
    var shopSetting: ShopSettingModel? = null
    var paymentConfiguration: PaymentConfigurationModel? = null
    var operateSetting: ShopOperateSettingModel? = null
    var supplierManage: ShopSupplierManageModel? = null
    var attendanceSetting: AttendanceSettingModel? = null
    var shiftSetting:ShiftSettingModel? = null
    var eInvoiceSetting:EInvoiceSettingModel? = null
    var shopOrgSetting:ShopOrgSettingModel? = null
    var shopVersion:ShopVersionModel? = null
    var pinLoginSupport:PinLoginSupportModel? = null
    var onlineOrderStatusSetting:OnlineOrderStatusSettingModel? = null
    var smsSetting:SmsSettingModel? = null
    var fullSetting:ShopFullSettingModel? = null
    var deliveryPlatforms:List<DeliveryPlatformListItemModel>? = null
    /**
     * Private so that only this object emits; requestShopInfo emits "shop_event_refresh" on it
     * after a full reload, and getEventFlow exposes it to collectors.
     */
    private val eventFlow = MutableSharedFlow<EventModel>()

    val cachedShopInfo: ShopModelItem?
        get() = shopInfo

    /**
     * Shop info is stored, permissions are refreshed and fresh operate and version settings are
     * fetched only when the detail call succeeds. Both events after it are emitted in every case,
     * so listeners also hear about a failed switch.
     */
    suspend fun changeShop(shopRepository: ShopRepository,userRepository: UserRepository, shopId: String, supplierId: String){
        shopRepository.getShopDetailModel(shopId).onSuccess {
            shopInfo = it
            shopRepository.saveShopInfo(it)
            updatePermission(shopRepository,userRepository,shopId)
            getShopOperateSetting(shopRepository, false, shopId)
            getShopVersion(shopRepository,supplierId, false, shopId)
        }
        ToastState.eventFlow.emitAndAwait(EventModel("main_event_refresh_shop"))
        PrintErrorFlow.errors.emitAndAwait(shopId)
    }

    /**
     * A failed permission query returns before the user is touched. If the query succeeds with
     * null items, the stored permissions stay as they were, but the user is still saved and
     * UserPermissionUtil.userInfo is still reassigned.
     */
    suspend fun updatePermission(shopRepository: ShopRepository,userRepository: UserRepository, shopId:String){
        val request = shopRepository.queryPermission(shopId)
        if (request.isFailure){
            return
        }

        val permission = request.getOrNull()
        val userInfo = userRepository.getUserInfo()
        permission?.items?.let {
            userInfo?.user?.permissions = it.toMutableList()
        }
        userInfo?.let {
            userRepository.saveUser(it)
        }
        UserPermissionUtil.userInfo = userInfo

    }

    /**
     * This and the getShopId, getShopStoreCode, getSupplierId and getShopInfo getters load
     * shopInfo from local storage only while it is null, and return "" (or null) when nothing is
     * stored.
     */
    suspend fun getShopName(shopRepository: ShopRepository): String {
        if (shopInfo == null) {
            shopInfo = shopRepository.getShopInfoFromLocal()
        }
        return shopInfo?.name ?: ""
    }

    /**
     * When useCache is true and a version is already held, no request is made. If shopId or
     * companyId is omitted, it is taken from shopInfo.
     */
    suspend fun getShopVersion(shopRepository: ShopRepository,
        companyId: String? = null,
        useCache: Boolean = true,
        shopId: String? = null
    ): ShopVersionModel? {

        if (useCache) {
            shopVersion?.let {
                return it
            }
        }
        val sId = shopId ?: getShopId(shopRepository)
        val cId = companyId ?: getSupplierId(shopRepository)
        val result = shopRepository.getShopVersion(sId, cId)
        result.onSuccess {
            shopVersion = it
        }
        // A failure is logged as an "ApiException" event, and the version held before the call is
        // returned, which may be null.
        result.onFailure {
            MBLogUtils.writeEvent("ApiException", params = mapOf(
                "shopName" to getShopName(shopRepository),
                "shopStoreCode" to getShopStoreCode(shopRepository),
                "useCache" to useCache,
                "err_msg" to it.message,
                "stackTrace" to it.stackTraceToString()
            ))
        }
        return shopVersion
    }

    suspend fun getServiceType(shopRepository: ShopRepository): String {
        val shopSettingModel = getShopSetting(shopRepository)
        return shopSettingModel?.setting?.service_type ?: ""
    }

    suspend fun getServiceMethod(shopRepository: ShopRepository): String {
        val shopSettingModel = getShopSetting(shopRepository)
        // Falls back to "pay_first_eat_later" when no setting or service_method is available.
        return shopSettingModel?.setting?.service_method ?: "pay_first_eat_later"
    }

    suspend fun getShopId(shopRepository: ShopRepository): String {
        if (shopInfo == null) {
            shopInfo = shopRepository.getShopInfoFromLocal()
        }
        return shopInfo?.shopId ?: ""
    }
    suspend fun getShopStoreCode(shopRepository: ShopRepository): String {
        if (shopInfo == null) {
            shopInfo = shopRepository.getShopInfoFromLocal()
        }
        return shopInfo?.store_code ?: ""
    }

    suspend fun getSupplierId(shopRepository: ShopRepository): String {
        if (shopInfo == null) {
            shopInfo = shopRepository.getShopInfoFromLocal()
        }
        return shopInfo?.supplierId ?: ""
    }

    suspend fun getShopInfo(shopRepository: ShopRepository): ShopModelItem? {
        if (shopInfo == null) {
            shopInfo = shopRepository.getShopInfoFromLocal()
        }
        return shopInfo
    }

    /**
     * On success, an existing model has only is_support updated, so its other fields are kept. On
     * failure, the trace is printed and the previous value is returned.
     */
    suspend fun getPinSupportSetting(shopId:String, shopRepository: ShopRepository, useCache: Boolean = true): PinLoginSupportModel? {
        if (useCache) {
            pinLoginSupport?.let {
                return it
            }
        }
        val result = shopRepository.getPinLoginSupport(shopId)
        result.onSuccess {
            if (pinLoginSupport == null){
                pinLoginSupport = PinLoginSupportModel(is_support = it)
            }else{
                pinLoginSupport!!.is_support = it
            }
        }
        result.onFailure { it.printStackTrace() }
        return pinLoginSupport
    }

    fun setPinLoginSupport(isSupport: Boolean) {
        if (pinLoginSupport == null){
            pinLoginSupport = PinLoginSupportModel(is_support = isSupport)
        }else{
            pinLoginSupport!!.is_support = isSupport
        }
    }

    suspend fun getShopSetting(shopRepository: ShopRepository): ShopSettingModel? {
        if (shopSetting == null) {
            shopSetting = shopRepository.getShopSettingFromLocal()
        }
        return shopSetting
    }

    /**
     * With useCache true, this returns the field or the local copy and calls the remote endpoint
     * only when both are null. With false, the field is cleared and the remote result is returned
     * without being stored in eInvoiceSetting. getSmsSetting and getShopOnlineOrderStatusSetting
     * follow the same pattern.
     */
    suspend fun getEInvoiceSetting(shopRepository: ShopRepository, useCache: Boolean = false): EInvoiceSettingModel? {
        if (eInvoiceSetting == null) {
            eInvoiceSetting = shopRepository.getEInvoiceSettingFromLocal()
        }
        if (!useCache) {
            eInvoiceSetting = null
        }
        return eInvoiceSetting ?: shopRepository.getEInvoiceSetting(getShopId(shopRepository))
    }

    /**
     * These three checks read only the in-memory shopSetting, so they return false until
     * getShopSetting or requestShopInfo has filled it.
     */
    fun supportsDelivery(): Boolean {
        return shopSetting?.setting?.support_order_types?.contains("delivery") == true
    }

    fun supportsTakeAway(): Boolean {
        return shopSetting?.setting?.support_order_types?.contains("take_away") == true
    }

    fun supportsDineIn(): Boolean {
        return shopSetting?.setting?.support_order_types?.contains("dine_in") == true
    }

    suspend fun getSmsSetting(shopRepository: ShopRepository, useCache: Boolean): SmsSettingModel? {
        if (smsSetting == null) {
            smsSetting = shopRepository.getSmsSettingFromLocal()
        }
        if (!useCache) {
            smsSetting = null
        }
        return smsSetting ?: shopRepository.getSmsSetting(getShopId(shopRepository))
    }

    /**
     * With useCache, the local cache is read only while the field is null. If that cache is empty,
     * the repository is asked to refresh it, but operateSetting is not reassigned in this call.
     */
    suspend fun getShopOperateSetting(shopRepository: ShopRepository, useCache: Boolean = true, shopId: String? = null): ShopOperateSettingModel? {
        if (useCache) {
            if (operateSetting == null) {
                // 获取本地缓存
                operateSetting = shopRepository.getShopOperateSettingCache()
                if (operateSetting == null){
                    shopRepository.updateShopOperateSettingCache(shopId ?: getShopId(shopRepository))
                }
            }
        } else {
            val result = shopRepository.getShopOperateSetting(shopId ?: getShopId(shopRepository))
            if (result.isSuccess) {
                operateSetting = result.getOrNull()
                // The fresh remote value is also written as JSON under "cache_module_setting", for
                // later reads through the local cache.
                PreferenceStore.put(shopRepository.context, "cache_module_setting",GsonUtils.toJson(operateSetting))
            }
            result.onFailure {
                it.printStackTrace()
            }
        }
        // Both flows are updated on every path, including failures. refreshingFlow is true only
        // when shift_feature_status is exactly "activated".
        ShopSettingsState.shopOperateSettingFlow.value = operateSetting
        ShopSettingsState.refreshingFlow.value = operateSetting?.shift_feature_status == "activated"
        return operateSetting
    }

    /**
     * 获取fare版本
     */
    fun getFareVersion(): String{
        // Returns "v2" only when feature_setting.fare_v2 is true, and "" otherwise, including when
        // operateSetting has not been loaded.
        return if (isFareV2Enabled()) "v2" else ""
    }

    fun isFareV2Enabled(): Boolean{
        return operateSetting?.feature_setting?.fare_v2 == true
    }

    /**
     * The repository result replaces fullSetting even when it is null. The currency setting is
     * compared by equality before and after the replacement, so the formatters are updated only
     * when it changed; for example, null to a loaded setting counts as a change.
     */
    suspend fun getShopFullSetting(shopRepository: ShopRepository, useCache: Boolean = true, reqShopId: String? = null): ShopFullSettingModel? {
        val sId = reqShopId ?: getShopId(shopRepository)
        val newFull = shopRepository.getShopFullSetting(sId, useCache)
        val old = fullSetting?.payment_setting?.currency_setting

        // 1. 更新全局 fullSetting
        fullSetting = newFull
        val new = fullSetting?.payment_setting?.currency_setting

        // 2. 只要货币配置有变化，立即同步到 PriceFormatter 与 MoneyFormatter
        if (old != new) {
            applyCurrencySettings()
        }
        return fullSetting
    }

    /**
     * Both branches re-apply the formatter settings before returning. A failed remote call keeps
     * the previous configuration, so the formatters are reset from it or from the region.
     */
    suspend fun getPaymentConfiguration(shopRepository: ShopRepository, useCache: Boolean = true, shopId: String? = null): PaymentConfigurationModel? {
        if (useCache) {
            if (paymentConfiguration == null) {
                paymentConfiguration = shopRepository.getPaymentConfigurationFromLocal()
            }
            applyCurrencySettings()
            return paymentConfiguration
        } else {
            val result = shopRepository.getPaymentConfiguration(shopId ?: getShopId(shopRepository))
            if (result.isSuccess) {
                paymentConfiguration = result.getOrNull()
            }
            result.onFailure {
                it.printStackTrace()
            }
            applyCurrencySettings()
            return paymentConfiguration
        }

    }

    /**
     * Local storage is tried first, and the supplier-manage endpoint only when nothing is stored
     * locally. The result is true only when mealPrepareStatus equals "on".
     */
    suspend fun getMealPrepareStatus(shopRepository: ShopRepository): Boolean {
        if (supplierManage == null) {
            supplierManage = shopRepository.getShopSupplierManageFromLocal()
            if (supplierManage == null){
                supplierManage = shopRepository.getShopSupplierManagePad(getSupplierId(shopRepository))
            }
        }
        return supplierManage?.mealPrepareStatus == "on"
    }

    /**
     * ID uses 0 decimal places, and PH uses "." as the decimal separator and "," for grouping.
     */
    internal fun setCurrencyByRegion() {
        // An unlisted region code changes nothing, so PriceFormatter keeps whatever values it
        // already had.
        when (AppConfig.getRegionCode()) {
            "MY" -> {
                PriceFormatter.currencySymbol = "MYR"
                PriceFormatter.defaultDecimalPlaces = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "ID" -> {
                PriceFormatter.currencySymbol = "IDR"
                PriceFormatter.defaultDecimalPlaces = 0
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "PH" -> {
                PriceFormatter.currencySymbol = "PHP"
                PriceFormatter.defaultDecimalPlaces = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "TR" -> {
                PriceFormatter.currencySymbol = "TRY"
                PriceFormatter.defaultDecimalPlaces = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
        }
    }

    /**
     * The currency field alone selects the branch: when it is set, every formatter value comes
     * from currency_setting, with defaults of 2 for the accuracy exponent, "." for decimals and
     * "," for grouping.
     */
    internal fun applyCurrencySettings() {
        val currencySetting = paymentConfiguration?.currency_setting
        var decimalPlaces: Int
        if (currencySetting?.currency != null) {
            PriceFormatter.currencySymbol = currencySetting.currency!!
            decimalPlaces = currencySetting.decimal_places
            PriceFormatter.defaultDecimalPlaces = decimalPlaces
            val accuracyExponent = paymentConfiguration?.currency_setting?.amount_storage_accuracy_exponent ?: 2
            PriceFormatter.accuracyExponent = accuracyExponent
            PriceFormatter.decimalSeparator = currencySetting.decimal_separator ?: "."
            PriceFormatter.groupingSeparator = currencySetting.thousand_separator ?: ","
            // Empty separators are replaced with the defaults because the MoneyFormatter call
            // below takes the first character of each, and first() throws on an empty string.
            if (PriceFormatter.groupingSeparator.isEmpty()) {
                PriceFormatter.groupingSeparator = ","
            }
            if (PriceFormatter.decimalSeparator.isEmpty()) {
                PriceFormatter.decimalSeparator = "."
            }
            // symbolPrefix comes from tips.enable, and supportedCurrencies from the tip ratios,
            // with false and an empty list when tips are absent.
            PriceFormatter.symbolPrefix = paymentConfiguration?.tips?.enable.orFalse()
            PriceFormatter.supportedCurrencies = paymentConfiguration?.tips?.ratios?.map { it.ratio } ?: emptyList()
            MoneyFormatter.setConfig(
                    symbol = PriceFormatter.currencySymbol,
                    decimalSeparator = PriceFormatter.decimalSeparator.first(),
                    groupingSeparator = PriceFormatter.groupingSeparator.first(),
                    defaultDecimals = PriceFormatter.defaultDecimalPlaces,
                    accuracyExponent = PriceFormatter.accuracyExponent,
                    symbolPrefix = PriceFormatter.symbolPrefix,
                    supportedCurrencies = PriceFormatter.supportedCurrencies
            )
        } else {
            // The region branch passes only five values to MoneyFormatter, so its symbolPrefix and
            // supportedCurrencies keep whatever they held before.
            setCurrencyByRegion()
            MoneyFormatter.setConfig(
                    symbol = PriceFormatter.currencySymbol,
                    decimalSeparator = PriceFormatter.decimalSeparator.first(),
                    groupingSeparator = PriceFormatter.groupingSeparator.first(),
                    defaultDecimals = PriceFormatter.defaultDecimalPlaces,
                    accuracyExponent = PriceFormatter.accuracyExponent
            )
        }
    }

    fun getEventFlow(): MutableSharedFlow<EventModel> {
        return eventFlow
    }

    fun clearCache() {
        shopInfo = null
        shopSetting = null
        paymentConfiguration = null
        operateSetting = null
        supplierManage = null
        attendanceSetting = null
        shiftSetting = null
        eInvoiceSetting = null
        shopOrgSetting = null
        shopVersion = null
        pinLoginSupport = null
        onlineOrderStatusSetting = null
        smsSetting = null
        deliveryPlatforms = null
    }

    fun getOrderSetting(): OrderSettingModel?{
        return operateSetting?.order_setting
    }

    /**
     * Returns early when the local auto-print trigger is off, or when the settings enable no
     * receipt type and no label for this condition.
     */
    suspend fun orderAutoPrint(shopRepository: ShopRepository,printCondition: String,orderDetail: OrderPrintModel){
        if (!PrinterLog.getAutoPrintLocalTrigger()){
            return
        }
        val receiptTypes = getReceiptTypeByCondition(shopRepository,printCondition)
        if (!receiptTypes.second &&receiptTypes.first.isEmpty()){
            return
        }

        val orderId = orderDetail.orderId ?: ""

        val orderType = orderDetail.orderType
        // Maps order subtypes to receipt subtypes; for example, "merchant-delivered" becomes
        // "self_delivery" and "bar_tab" becomes "in_store", while unknown values pass through
        // unchanged.
        val subType = when (orderDetail.subType) {
            "in-store" -> "in_store"
            "take-away" -> "take_away"
            "merchant-delivered" -> "self_delivery"
            "self_pick_up" -> "self_pick_up"
            "bar_tab" -> "in_store"
            else -> orderDetail.subType
        }

        // Serves as the template that each emitted request copies, overriding only the per-receipt
        // fields.
        val customData = CustomData(
            orderId = orderId,
            orderType = orderType,
            subType = subType,
            tableId = orderDetail.tableId,
            conditionName = printCondition,
            sender = "merchant",
            employeeId = "",
            senderDevice = "tablet",
            autoPrint = true,
        )
        for (item in receiptTypes.first){
            // 每张小票单独生成 pinCode
            val customId = UUID.randomUUID().toString()
            // A UUID without hyphens has 32 hex characters, so dropping the first 6 leaves 26
            // characters after the fixed prefix.
            val licenseNo = customId.replace("-", "").substring(6)
            val pinCode = "11111#" + licenseNo

            // Chooses the order number by receipt type: the sub-order id for preparation receipts,
            // and for order receipts unless the condition is "cancel_product"; the extend id for
            // food_back, remove_dish_receipt and checkout; and "" for any other type.
            val resultOrderSn = when(item){
                "preparation" ->{
                    orderDetail.subOrderId
                }
                "food_back" ->{
                     orderDetail.extendId
                }
                "order" ->{
                    if (printCondition == "cancel_product"){
                        ""
                    }else{
                        orderDetail.subOrderId
                    }
                }
                "remove_dish_receipt" ->{
                     orderDetail.extendId
                }
                "checkout" ->{
                    orderDetail.extendId
                }
                else ->{
                    ""
                }
            }
            // Requests are emitted one at a time in the order of the enabled receipts, and each
            // waits for its emit before the next starts.
            AppWebSocketManager.pinSupport.emitAndAwait(
                customData.copy(
                    orderSn = resultOrderSn,
                    pinCode = pinCode,
                    receiptType = item
                )
            )
        }
        if (receiptTypes.second){
            // 标签自动打印
            val customId = UUID.randomUUID().toString()
            val licenseNo = customId.replace("-", "").substring(6)
            val pinCode = "11111#" + licenseNo
            // The label request uses labelExtendId unless it is blank, and otherwise the sub-order
            // id. Its conditionName uses the same mapping as getReceiptTypeByCondition, so the
            // emitted name matches the label condition that was checked.
            AppWebSocketManager.pinSupport.emitAndAwait(
                customData.copy(
                    labelOnly = true,
                    orderSn = orderDetail.labelExtendId.takeIf { !it.isBlank() } ?: orderDetail.subOrderId,
                    pinCode = pinCode,
                    receiptType = "label",
                    conditionName = when(printCondition){
                        "thirdparty_new_order" -> {
                            "accept_online_order"
                        }
                        "new_order_manual_confirm" -> {
                            "new_order_confirm"
                        }
                        "thirdparty_new_order_input" -> {
                            "accept_online_order"
                        }
                        "new_order_auto_confirm" -> {
                            "new_order_confirm"
                        }
                        "new_order_self_delivery" -> {
                            "accept_online_order"
                        }
                        "checkout" -> {
                            "new_order_coming"
                        }
                        "new_order_self_pick" -> {
                            "accept_online_order"
                        }
                        else -> {
                            ""
                        }
                    },
                )
            )
        }
    }

    /**
     * Returns the enabled receipt type names for the condition as the first value, and whether
     * label printing is on as the second. A missing full setting gives an empty list and false.
     */
    suspend fun getReceiptTypeByCondition(shopRepository: ShopRepository,printCondition: String): Pair<List<String>,Boolean>{
        // Called with default arguments, so it uses the cached full setting and the current shop
        // id, and may re-apply the currency formatting.
        val shopFullSetting = getShopFullSetting(shopRepository)
        if (shopFullSetting == null) {
            return Pair(emptyList(), false)
        }
        val typeList = mutableListOf<String>()

         // Every auto-print condition whose name matches is scanned, so a name repeated in the
         // settings can add the same type twice. Only receipts with is_open true and a non-blank
         // name are kept.
         shopFullSetting.receipt_print_setting?.auto_print_conditions?.forEach { condition ->
            if (condition.name == printCondition) {
                condition.print_receipts?.forEach { response ->
                    if (response.is_open.orFalse()) {
                        response.name?.let { type ->
                            if (!type.isNullOrBlank()) {
                                typeList.add(type)
                            }
                        }
                    }
                }
            }
        }

        // Maps print conditions to label condition names; for example, "checkout" maps to
        // "new_order_coming", and the third-party, self-delivery and self-pick conditions map to
        // "accept_online_order".
        val labelCondition = when(printCondition){
            "thirdparty_new_order" -> {
                "accept_online_order"
            }
            "new_order_manual_confirm" -> {
                "new_order_confirm"
            }
            "thirdparty_new_order_input" -> {
                "accept_online_order"
            }
            "new_order_auto_confirm" -> {
                "new_order_confirm"
            }
            "new_order_self_delivery" -> {
                "accept_online_order"
            }
            "checkout" -> {
                "new_order_coming"
            }
            "new_order_self_pick" -> {
                "accept_online_order"
            }
            else -> {
                ""
            }
        }
        // Only the first label condition with the mapped name is checked; a missing list, a
        // missing match or a null is_open all give false.
        val isLabelPrint = shopFullSetting.receipt_print_setting?.label_auto_print_conditions?.find {labelCondition == it.name }?.is_open.orFalse()
        return Pair(typeList,isLabelPrint)
    }

    suspend fun getShopOnlineOrderStatusSetting(shopRepository: ShopRepository, useCache: Boolean): OnlineOrderStatusSettingModel? {
        if (onlineOrderStatusSetting == null) {
            onlineOrderStatusSetting = shopRepository.getShopOnlineOrderStatusSettingLocal()
        }
        if (!useCache) {
            onlineOrderStatusSetting = null
        }
        return onlineOrderStatusSetting ?: shopRepository.getShopOnlineOrderStatusSetting(getShopId(shopRepository))
    }

    /**
     * Runs the loads one after another in this order. The payment configuration is loaded before
     * the full setting, so the currency from paymentConfiguration is applied first. The state
     * flows and the refresh event follow only after every load has returned.
     */
    suspend fun requestShopInfo(shopRepository: ShopRepository, shopId:String, supplierId:String = "", useCache: Boolean = true){
        shopSetting = shopRepository.getShopSettingPad(shopId)
        attendanceSetting = shopRepository.getAttendanceSetting(shopId)
        shiftSetting = shopRepository.getShiftSetting(shopId)
        eInvoiceSetting = shopRepository.getEInvoiceSetting(shopId)
        smsSetting = shopRepository.getSmsSetting(shopId)
        onlineOrderStatusSetting = shopRepository.getShopOnlineOrderStatusSetting(shopId)
        shopOrgSetting = shopRepository.getShopOrgSetting(shopId)
        shopRepository.getDeliverySettingPad(shopId)
        getPaymentConfiguration(shopRepository,useCache,shopId)
        if (supplierId.isNotEmpty()){
            shopRepository.getShopSupplierManagePad(supplierId)
        }
        getShopOperateSetting(shopRepository,useCache,shopId)
        getShopFullSetting(shopRepository,useCache,shopId)

        ShopSettingsState.shiftSettingFlow.value = shiftSetting
        ShopSettingsState.attendanceSettingFlow.value = attendanceSetting
        // Owner mode is taken from the SMS setting's Twilio check, and is false when no SMS
        // setting was returned.
        ShopSettingsState.isOwnerMode = smsSetting?.enableTwilioSms().orFalse()

        eventFlow.emitAndAwait(EventModel("shop_event_refresh"))
    }

    fun getBackOfficeDomain(): String{
        return shopOrgSetting?.domain_setting?.back_office_domain ?: ""
    }

    fun getDeliveryPlatformIcon(platform: String): String{
        // Returns "" until getDeliveryPlatformList has loaded the list, or when no platform's enum
        // matches.
        return deliveryPlatforms?.firstOrNull { it.enum == platform }?.icon_url ?: ""
    }

    /**
     * The platform list is fetched for the current region code; a failure leaves the previous list
     * in place.
     */
    suspend fun getDeliveryPlatformList(shopRepository: ShopRepository){
        val regionCode = AppConfig.getRegionCode()
        val result = shopRepository.getDeliveryPlatformList(regionCode)
        result.onSuccess {
            deliveryPlatforms = it
        }
    }
}
