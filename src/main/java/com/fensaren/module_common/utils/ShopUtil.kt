/*
 * Keeps the shop's settings in one process-wide object: mutable nullable fields, each filled by
 * its loader from the repositories (memory first, then the local cache, then a request, as each
 * loader's flags say) and read by plain getters and query helpers, where a missing setting gives
 * false, "" or an empty list. loadShopConfigWithRetry and loadSettings drive startup;
 * saveShopSettings splits the full setting into the narrower models, and updateLiveData and
 * applyLoadedConfigs publish them to AttendanceStateStore and ResumeGate. autoPrintOrder and
 * autoPrintLabel queue automatic print jobs on WebSocketHub.retryPrintChannel; resolveShopId resolves
 * the shop id through its chain of fallbacks. clearSettings empties every field, so the next read
 * reloads it.
 */
package com.fensaren.module_common.utils

import app.common.util.ToastUtil
import app.order.status.Order
import app.receipt.preset.ReceiptTemplatePresets
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import app.autoprint.AutoPrinterHelper
import app.printer.PrinterSettings
import app.printer.TicketIdGenerator
import app.utils.SessionManager
import app.utils.UserSessionStore
import app.settings.ShopSettingsState
import attendance.AttendanceStateStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.GalneZaSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.repository.PrinterTemplateCache
import com.fensaren.data.shop.model.AdditionalCostsListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.AutomaticTippingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.CurrencySettingModel
import com.fensaren.data.shop.model.CurrentSubscription
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.DiscountOptionModel
import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.data.shop.model.DualPriceTypeModel
import com.fensaren.data.shop.model.EInvoiceSettingConfigurationModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.FeatureSetting
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.InvoicingInfoConfigurationModel
import com.fensaren.data.shop.model.InvoicingInfoConfigurationSupplierInfoModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderSettingModel
import com.fensaren.data.shop.model.OrderStatusFlowSettingModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.fensaren.data.shop.model.PackageFeeModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PayChannelSubChargeModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentServiceFeeModel
import com.fensaren.data.shop.model.PaymentSetting
import com.fensaren.data.shop.model.PaymentTaxModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.RoundingSetting
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionItemModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopVersionSetting
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.model.TableQRSettingModel
import com.fensaren.data.shop.model.TaxSettingModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.shop.model.TipsSettingModel
import com.fensaren.data.shop.model.TipsSettingRatioModel
import com.fensaren.data.shop.model.UploadBusinessDataSettingModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.shop.model.enableCheckoutTwilioSms
import com.fensaren.data.shop.model.enableRefundTwilioSms
import com.fensaren.data.shop.model.enableTwilioSms
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.UserInfo
import app.print2.DataCacheUtil
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.project_common.cache.CacheKeys
import preference.PreferenceStore
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.watchedCacheKeys
import com.google.gson.Gson
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import ext.orFalse
import gate.ResumeGate
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import region.CountryCodeProvider
import reporting.ErrorReporter
import session.SessionStore
import session.UserSession
import store.ReceiptTemplateStore
import timezone.TimezoneChecker
import user.UserRepository

@Suppress("unused", "TooManyFunctions")
object ShopUtil {

    /**
     * Shared caches: plain vars with no synchronization, so every caller sees and may overwrite the
     * same values, and the last writer wins. Readers treat null as "setting absent"; clearSettings
     * resets them all.
     */
    // 基本信息
    var shopModelItem: ShopModelItem? = null
    // 所有设置
    var shopSetting: ShopSettingModel? = null
    // 支付配置
    var paymentConfiguration: PaymentConfigurationModel? = null
    // 运营设置；findOrderType and findOrderTypeByName read their item list from it
    var operateSetting: ShopOperateSettingModel? = null
    // 供应商管理
    var supplierManage: ShopSupplierManageModel? = null
    // 交接班
    var shiftSetting: ShiftSettingModel? = null
    var eInvoiceSetting: EInvoiceSettingModel? = null
    // 商户组织架构
    var shopOrgSetting: ShopOrgSettingModel? = null
    // 考勤综合设置
    var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    // The shop's attendance setting (attendance_setting/get_by_shop, with its attendance_version)
    var shopAttendanceSetting: AttendanceSettingModel? = null
    // 版本信息
    var shopVersion: ShopVersionModel? = null
    /**
     * Written by loadSettings, loadPinLoginSupport and updatePinLoginSupport, which mutates this
     * same instance when one exists.
     */
    var pinLoginSupport: PinLoginSupportModel? = null
    // 线上订单状态配置
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    // 消息（短信）通知
    var smsSetting: SmsSettingModel? = null
    /**
     * 小票打印-模板配置数据; when set, initReceiptTemplates saves it in place of the stored model.
     */
    var receiptTemplate: ReceiptTemplateModel? = null
    // 全局参数：完整的店铺设置
    var shopFullSetting: ShopFullSettingModel? = null
    // 公司配置
    var companySetting: CompanySettingModel? = null
    // 权限配置
    var userPermission: UserPermission? = null
    // 打印机 / 店铺列表
    var items: List<*>? = null

    /**
     * With default arguments, a MutableSharedFlow has no replay and no buffer, so emit suspends
     * until every current collector takes the value. A value emitted while nothing is collecting
     * is lost.
     */
    val eventFlow = MutableSharedFlow<Any>()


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
            "Receipt Template" -> ReceiptTemplateStore.loadTemplateModel() != null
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
            "Timezone" -> TimezoneChecker.isTimezoneValid(TimezoneDateManager)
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

    // 供应商管理配置中的出餐状态是否为 "on"，未缓存时先读本地，再按店铺 id 获取
    suspend fun checkMealPrepareEnabled(shopRepository: ShopRepository): Boolean {
        // Only this null check gates the lookup, so the result is fixed once cached until
        // clearSettings runs.
        if (supplierManage == null){
            supplierManage = shopRepository.getSupplierManage()
            if (supplierManage == null ){
                // Reached only when the local store had nothing; falls back to a lookup by
                // supplier id.
                val supplierId = fetchSupplierId(shopRepository)
                supplierManage = shopRepository.getSupplierManageById(supplierId)
            }
        }
        // The comparison is exact. A model still null after both lookups, or any value other than
        // "on", yields false.
        return supplierManage?.mealPrepareStatus == "on"
    }
   // 服务方式为 eat_first_pay_later 时返回 new_order_confirm，否则返回 new_order_coming
   suspend fun resolveNewOrderType(shopRepository: ShopRepository):String{

       // Only the exact value eat_first_pay_later selects new_order_confirm; every other value
       // falls to new_order_coming.
       val serviceMethod = fetchServiceMethod(shopRepository)
       return if(serviceMethod == "eat_first_pay_later"){
           "new_order_confirm"
       }else{
           "new_order_coming"
       }
   }

    fun supportsTakeAway(): Boolean {
        // Comparing with true turns a null shopSetting, setting or type list into false. Only the
        // exact string "take_away" in the list counts.
        return shopSetting?.setting?.support_order_types?.contains("take_away") == true
    }


    /**
     * 根据订单类型，从订单状态流配置中返回对应的 OrderMode
     */
    fun getOrderMode(model: OrderStatusFlowSettingModel, orderType: String): OrderMode {
        // Matching is on exact strings, and both merchant-delivered and self_delivery use the
        // delivery code. Any unlisted type, for example "dine", falls back to dineIn.
        val orderStatusCode = when (orderType) {
            "in-store" -> model.dineIn
            "take-away" -> model.takeaway
            "merchant-delivered" -> model.delivery
            "self_delivery" -> model.delivery
            "self_pick_up" -> model.pickup
            else -> model.dineIn
        }
        return OrderMode.fromCode(orderStatusCode)
    }


    /**
     * 加载店铺信息；加载失败时返回带重试所需参数的 LoadConfigFailedWithRetryOptionException
     */
    suspend fun loadShopConfigWithRetry(
        shopRepository: ShopRepository,
        userRepository: UserRepository,
        crmRepository: CRMRepository,
        tableRepository: TableRepository,
        dishRepository: DishRepository,
        cloudPrinterRepository: CloudPrinterRepository,
        printerRepository: PrinterRepository,
        inventoryRepository: InventoryRepository,
        shopId: String,
        supplierId: String,
        useCache: Boolean = false,
        onProgress: ((completed: Int, total: Int) -> Unit)? = null
    ): Result<Unit> {
        // The shop item is loaded first, with the caller's cache flag. A null result is the only
        // failure checked here.
        val shopDataResult = loadShopItem(
            shopRepository = shopRepository,
            shopId = shopId,
            useCache = useCache,
            fallbackToLocal = useCache
        )

        if (shopDataResult == null) {
            // The exception carries every argument and the label "Shop Info", so a caller can
            // rerun this same load. useCacheAvailable records whether loadRetryAvailable returned
            // non-null.
            return Result.failure(
                LoadConfigFailedWithRetryOptionException(
                    shopRepository = shopRepository,
                    userRepository = userRepository,
                    crmRepository = crmRepository,
                    tableRepository = tableRepository,
                    dishRepository = dishRepository,
                    cloudPrinterRepository = cloudPrinterRepository,
                    printerRepository = printerRepository,
                    inventoryRepository = inventoryRepository,
                    shopId = shopId,
                    supplierId = supplierId,
                    allowFallbackCache = useCache,
                    onProgress = onProgress,
                    failedApis = listOf("Shop Info"),
                    useCacheAvailable = shopRepository.loadRetryAvailable() != null
                )
            )
        }

        // coroutineScope suspends until the block finishes, and its last value becomes the result.
        // Result.success is reached only if every config loads and no step throws.
        return coroutineScope {
            val configs = loadShopConfigs(
                shopRepository = shopRepository,
                operatorIdProvider = userRepository,
                crmRepository = crmRepository,
                tableRepository = tableRepository,
                dishRepository = dishRepository,
                cloudPrinterRepository = cloudPrinterRepository,
                printerRepository = printerRepository,
                inventoryRepository = inventoryRepository,
                shopId = shopId,
                supplierId = supplierId,
                useCache = useCache,
                onProgress = onProgress
            )
            configs.exceptionOrNull()?.let { return@coroutineScope Result.failure<Unit>(it) }

            cloudPrinterRepository.reloadLastPrintTask()

            // This reads whatever operateSetting holds at this point. If it or its nested fields
            // are null, the non-null shopId cannot match, and print tasks are kept.
            val orderSetting = getOrderSetting()
            if (shopId == orderSetting?.cloudy_settings?.cashier_shop_id) {
                printerRepository.clearPrintTasks(shopId)
            }
            Result.success(Unit)
        }
    }

    /**
     * Returns null until operateSetting has been set; the same holds for the status-flow getter
     * below.
     */
    fun getOrderSetting(): OrderSettingModel? {
        return operateSetting?.order_setting
    }

    fun getOrderStatusFlowSetting(): OrderStatusFlowSettingModel? {
        return operateSetting?.order_status_flow_setting
    }

    // Its own JVM name, since the property's getter already takes getPaymentConfiguration().
    @JvmName("paymentConfigurationValue")
    fun getPaymentConfiguration(): PaymentConfigurationModel? {
        return paymentConfiguration
    }

    /**
     * After this, each lazy loader goes back to its repository, so checkMealPrepareEnabled queries
     * again on its next call.
     */
    fun clearSettings() {
        shopModelItem = null
        shopSetting = null
        paymentConfiguration = null
        operateSetting = null
        supplierManage = null
        shiftSetting = null
        eInvoiceSetting = null
        shopOrgSetting = null
        attendanceSetting = null
        shopAttendanceSetting = null
        shopVersion = null
        pinLoginSupport = null
        onlineOrderStatusSetting = null
        smsSetting = null
        receiptTemplate = null
        items = null
        shopFullSetting = null
        companySetting = null
        userPermission = null
    }

    // useCache 为 true 时先取内存，再取本地缓存，都没有才请求
    suspend fun loadPaymentConfiguration(
        shopRepository: ShopRepository,
        useCache: Boolean,
        shopId: String? = null
    ): PaymentConfigurationModel? {
        // When useCache is false, both cache steps are skipped and the request always runs.
        if (useCache) {
            paymentConfiguration?.let { return it }
            // A local cache hit is copied into memory, so later calls return early from the
            // in-memory check.
            shopRepository.getPaymentConfigurationCache()?.let {
                paymentConfiguration = it
                applyCurrencyFormatting()
                return it
            }
        }

        // An explicit shopId takes precedence; otherwise the id comes from resolveShopId.
        val id = shopId ?: resolveShopId(shopRepository)

        val model = shopRepository.fetchPaymentConfiguration(id, false)
        // On failure the field keeps its previous value, so the method may return an older model
        // or null rather than the failed result.
        model.onSuccess { paymentConfiguration = it }
            .onFailure { it.printStackTrace() }
        // applyCurrencyFormatting runs after a local-cache hit and after the request, but not on an
        // in-memory hit.
        applyCurrencyFormatting()
        return paymentConfiguration
    }
    /**
     * Returns the order's filtered receipt types, or an empty list when printing is disabled or
     * orderModel is null; types handled through labelPrintModel are never part of the result.
     */
    suspend fun autoPrintOrder(
        repository: ShopRepository,
        printCondition: String,
        orderModel: OrderPrintModel?,
        printDelay: Long = 0,
        receiptTypeByCondition: List<String>? = emptyList(),
        labelPrintModel: PreparationPrintModel? = null
    ): List<String> {

        if (!PrinterSettings.isPrinterEnabled()) return emptyList()

        // Runs whether or not orderModel is null, so a label-only call still prints.
        labelPrintModel?.let {
            val receiptTypes =
                getReceiptsToPrint( repository,labelPrintModel.orderSource, labelPrintModel.printCondition)
            // Only a "preparation" type queues a job here, and that string becomes its printType.
            receiptTypes.firstOrNull { it == "preparation" }?.let {
                // 自动打印出品单
                val customData = buildCustomData(
                    labelPrintModel.orderId,
                    labelPrintModel.orderType,
                    labelPrintModel.subType,
                    labelPrintModel.printCondition,
                    labelPrintModel.tableId,
                    labelPrintModel.operatorId
                )
                val printId = TicketIdGenerator.generateCode1111()
                val reTryJob = customData.copy(
                    subOrderId = labelPrintModel.subOrderId,
                    printId = printId,
                    printType = it
                )
                // trySend does not suspend; if the channel cannot accept the job it is dropped,
                // and only the report records false.
                val sent = WebSocketHub.retryPrintChannel.trySend(reTryJob).isSuccess

                ErrorReporter.report(
                    event = "Print",
                    data = mapOf("func" to "orderAutoPrint_1", "msg" to "retryPrintChannel.trySend($sent)", "customData" to reTryJob)
                )
            }
            // A blank labelExtendId falls back to the sub-order id, e.g. "" with subOrderId "S1"
            // gives "S1".
            val labelId =
                if (labelPrintModel.labelExtendId.isBlank()) labelPrintModel.subOrderId else labelPrintModel.labelExtendId
            // 自动打标签
            printOrderLabel(
                repository = repository,
                printCondition =  labelPrintModel.printCondition,
                orderId =  labelPrintModel.orderId,
                orderType =  labelPrintModel.orderType,
                subType =  labelPrintModel.subType,
                tableId =  labelPrintModel.tableId,
                operatorId =  labelPrintModel.operatorId,
                labelExtendId =  labelId
            )
        }


        if (orderModel == null) return emptyList()
        val receiptTypes = getReceiptsToPrint(
            repository,
            orderModel.orderSource,
            printCondition
        )
        // A null or empty list leaves the types unchanged; otherwise every listed type is removed,
        // e.g. [order, preparation, checkout] minus [checkout] gives [order, preparation].
        val filteredTypes = receiptTypeByCondition?.let { whiteList ->
            if (whiteList.isNotEmpty()) {
                receiptTypes.filterNot {
                    whiteList.contains(it)
                }
            } else {
                receiptTypes
            }
        } ?: receiptTypes

        // 是否需要打印出品面板
        val printPreparation = filteredTypes.contains("preparation") && isTagAutoPrintEnabled( repository,printCondition)

        // Reports and returns the empty list when no type remains.
        if (!printPreparation && filteredTypes.isEmpty()) {
            ErrorReporter.report(
                event = "AutoPrintEmpty",
                data = mapOf("func" to "orderAutoPrint", "msg" to "getReceiptTypeByCondition is empty! nothing to Print", "printCondition" to printCondition)
            )
            return filteredTypes
        }

        val customData = buildCustomData(
            orderModel.orderId,
            orderModel.orderType,
            orderModel.subType,
            printCondition,
            orderModel.tableId,
            orderModel.operatorId
        )

        // The label is printed before any receipt job is queued.
        if (printPreparation) {
            val labelId =
                if (orderModel.labelExtendId.isBlank()) orderModel.subOrderId else orderModel.labelExtendId
            printOrderLabel(
                repository = repository,
                printCondition = printCondition,
                orderId = orderModel.orderId,
                orderType = orderModel.orderType,
                subType =  orderModel.subType,
                tableId = orderModel.tableId,
                operatorId = orderModel.operatorId,
                labelExtendId = labelId
            )
        }

        filteredTypes.forEachIndexed { index, receiptType ->
            val printId = TicketIdGenerator.generateCode1111()
            // Picks the id each job refers to: preparation uses subOrderId, order uses it except
            // under cancel_product, refund-style types and checkout use extendId, and anything
            // else gets an empty id.
            val scopedSubOrderId = when (receiptType) {
                "preparation" -> orderModel.subOrderId
                "order" -> if (printCondition == "cancel_product") "" else orderModel.subOrderId
                "food_back", "refund", "remove_dish_receipt", "unrelated_refund", "checkout" -> orderModel.extendId
                else -> ""
            }
            val reTryJob = customData.copy(
                subOrderId = scopedSubOrderId,
                printId = printId,
                printType = receiptType
            )
            val sent = WebSocketHub.retryPrintChannel.trySend(reTryJob).isSuccess

            ErrorReporter.report(
                event = "Print",
                data = mapOf("func" to "orderAutoPrint", "msg" to "retryPrintChannel.trySend($sent)", "customData" to reTryJob)
            )
            // printDelay is in seconds and applies only between jobs, e.g. printDelay 2 with three
            // types gives two 2000 ms pauses and none after the last.
            if (printDelay > 0 && index < filteredTypes.size - 1) {
                delay((1000 * printDelay).toDuration(DurationUnit.MILLISECONDS))
            }
        }

        return filteredTypes
    }


    /**
     * With useCache set, a cached value returns without a fetch; both flags are also passed to the
     * repository.
     */
    suspend fun loadPinLoginSupport(shopId: String,repository: ShopRepository,useCache:Boolean=true,allowFallback: Boolean =true):PinLoginSupportModel? {
        if (useCache){
            pinLoginSupport?.let {
                return it
            }
        }

        var loadedFromApi = false
        val result = repository.fetchPinLoginSupport(shopId, useCache, allowFallback)
        result.onSuccess { isSupport ->
            pinLoginSupport = pinLoginSupport?.apply {
                is_support = isSupport
            }?: PinLoginSupportModel(isSupport)
            loadedFromApi = true
        }
        // A failure is only printed, never rethrown.
        result.exceptionOrNull()?.printStackTrace()
        // After a failed fetch with allowFallback, returns whatever is cached, which may be stale
        // or null; without allowFallback a failure yields null.
        if (loadedFromApi || allowFallback){
            return pinLoginSupport
        }
        return null
    }

    /**
      * 保存客户设置
      */
    suspend fun saveShopSettings(needSaveCache: Boolean) {
        // When no full setting is held, nothing is touched. Every section below is assigned only when
        // its source is non-null, so a missing section leaves the value from an earlier run in place.
        val shopFullSetting = shopFullSetting ?: return

        shopFullSetting.shop_version_setting?.let {
            shopVersion = toShopVersionModel(it)
        }

        // Read once and reused for both the e-invoice split and the operate-setting rebuild below.
        val operateSettingModel = shopFullSetting.operate_setting
        // Nested sub-configurations that are absent become null in the new model, while the model
        // itself is still replaced.
        operateSettingModel?.e_invoice_setting?.let { eInvoice ->
            eInvoiceSetting = EInvoiceSettingModel(
                eInvoice.platform,
                eInvoice.invoicing_configuration?.let {
                    EInvoiceSettingConfigurationModel(
                        it.enable,
                        it.qr_code_invoicing,
                        it.self_service_invoicing,
                        it.support_invoicing_for_delivery_platform_order
                    )
                }, eInvoice.invoicing_info_configuration?.let {
                    InvoicingInfoConfigurationModel(
                        it.supplier_info?.let {
                            InvoicingInfoConfigurationSupplierInfoModel(
                                it.name
                            )
                        }
                    )
                }
            )
        }

        shopFullSetting.online_order_status_setting?.let {
            onlineOrderStatusSetting = OnlineOrderStatusSettingModel(
                it.is_auto_accept_online_order,
                it.new_order_strongly_notify_status
            )
        }

        shopFullSetting.shift_setting?.let { shift ->
            shiftSetting = ShiftSettingModel(
                shift.is_hide_amount_in_cash_box,
                shift.shop_id,
                shift.regular_settlement_setting?.let {
                    GalneZaSettingModel(
                        it.is_open,
                        it.maximum_settlement_period
                    )
                },
                shift.is_all_employees_use_same_shift,
                shift.is_hide_sensitive_info,
                shift.is_cc_tips_from_cash_drawer,
                shift.cash_register_counting
            )
        }

        // The string fields fall back to "" and the order flags to false. Consumers therefore see, for
        // example, business_status as "" rather than null when the server omits it.
        if (operateSettingModel != null) {
            operateSetting = ShopOperateSettingModel(
                operateSettingModel.business_status ?: "",
                operateSettingModel.shift_feature_status ?: "",
                operateSettingModel.feature_setting?.let { it.toFeatureSettingModel() },
                operateSettingModel.order_setting?.let {
                    OrderSettingModel(
                        it.order_by_seat ?: false,
                        it.order_by_guest ?: false, it.requires_guest_count ?: false,
                        it.cloudy_settings
                    )
                },
                operateSettingModel.upload_business_data_setting?.let {
                    UploadBusinessDataSettingModel(
                        it.host,
                        it.is_upload_business_data,
                        it.merchant_id,
                        it.port,
                        it.username,
                        it.password
                    )
                },
                operateSettingModel.order_status_flow_setting,
                operateSettingModel.inventory_link_status ?: "",
                operateSettingModel.order_attribution_setting,
                operateSettingModel.order_type_setting
            )

            // Persisting happens only on request and always follows the in-memory update, so a failed
            // save never rolls back operateSetting.
            if (needSaveCache) {
                val key = "cache_module_setting"
                try {
                    // The model built just above is serialized, not the raw operate_setting.
                    val json = GsonUtils.toJson(operateSetting)
                    CacheStore.save(Utils.getApp(), key, json)
                } catch (t: Exception) {
                    // Only failures for module-level keys are reported
                    if (CacheKeys.getModuleKeys().contains(key)) {
                        ErrorReporter.report(
                            event = "Exception",
                            data = mapOf(
                                "func" to "saveModel",
                                "key" to key,
                                "errName" to t::class.java.simpleName,
                                "errMsg" to t.message,
                                "stackTrace" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
            }
        }

        // Payment is split last, and it does not depend on operate_setting being present.
        shopFullSetting.payment_setting?.let {
            paymentConfiguration = it.toPaymentConfigurationModel()
        }

    }

    /**
      * Groups source platforms into three channels. For example, "kiosk" gives "dine_in" and "h5"
      * gives "online". Any unlisted value, including a different letter case, gives "".
      */
    fun mapPlatformToOrderChannel(platform: String): String {
        return when (platform) {
            "merchant" -> "dine_in"
            "e-menu" -> "dine_in"
            "kiosk" -> "dine_in"
            "online_ordering" -> "online"
            "h5" -> "online"
            "applet" -> "online"
            "thirdparty_sync" -> "platform"
            "manual" -> "platform"

            else -> ""
        }
    }

    /**
      * Groups order actions into four types. For example, "unrelated_refund" gives "refund" and
      * "cancel_product" gives "food_back". Unknown actions give "".
      */
    fun mapOrderActionToType(action: String): String {
        return when (action) {
            "new_order_manual_confirm" -> "order_confirm"
            "new_order_auto_confirm" -> "order_confirm"
            "new_order_confirm" -> "order_confirm"
            "accept_online_order" -> "order_confirm"
            "thirdparty_new_order" -> "order_confirm"
            "thirdparty_new_order_input" -> "order_confirm"
            "refund" -> "refund"
            "unrelated_refund" -> "refund"
            "cancel_product" -> "food_back"
            "checkout" -> "checkout"
            else -> ""
        }
    }

    fun updateLiveData() {
        AttendanceStateStore.shiftSettingFlow.value = shiftSetting
        AttendanceStateStore.attendanceSettingFlow.value = attendanceSetting
        AttendanceStateStore.operateSettingFlow.value = operateSetting
        // True only for the exact string "activated". A null operateSetting, or the "" default from
        // saveShopSettings, yields false.
        AttendanceStateStore.shiftFeatureActivatedFlow.value = operateSetting?.shift_feature_status == "activated"
        AttendanceStateStore.setCheckoutTwilioSmsEnabled((smsSetting?.enableCheckoutTwilioSms()).orFalse())
        AttendanceStateStore.setRefundTwilioSmsEnabled((smsSetting?.enableRefundTwilioSms()).orFalse())
        ShopSettingsState.shiftSettingFlow.value = shiftSetting
        ShopSettingsState.attendanceSettingFlow.value = shopAttendanceSetting
        ShopSettingsState.shopOperateSettingFlow.value = operateSetting
        ShopSettingsState.refreshingFlow.value = AttendanceStateStore.shiftFeatureActivatedFlow.value
        ShopSettingsState.isOwnerMode = smsSetting?.enableTwilioSms().orFalse()

        // Compared with true, so a missing pinLoginSupport or a null is_support counts as disabled.
        // The same value feeds both stores.
        val pinLoginEnable = pinLoginSupport?.is_support == true
        AttendanceStateStore.pinLoginEnabledFlow.value = pinLoginEnable

        ResumeGate.pinLoginEnabledFlow.value = pinLoginEnable

        // This read is done only after every AttendanceStateStore flow above has been assigned in this
        // call.
        ResumeGate.storeStateFlow.value = AttendanceStateStore.currentState()

        ResumeGate.giftCardOpenFlow.value = companySetting?.gift_card_setting?.is_open == true
        ResumeGate.barTabOpenFlow.value = DataCacheUtil.getBarTabSetting()?.is_open == true
        // Compared with true, so a null result counts as not activated.
        ResumeGate.monthlyCardActivatedFlow.value = DataCacheUtil.getActivatedMonthlyCardListSetting() == true
        // Called after every flow has been set, so anything it triggers sees this call's values.
        notifyDataChanged()
    }

    /**
      * Returns an empty list when any link in the chain is null, so callers never need a null check.
      */
    fun getEmailSuffixes(): List<String> {
        return shopFullSetting?.operate_setting?.email_receipt_setting?.quickly_enter_email_suffix
            ?: emptyList()
    }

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
        // other types are dropped before parsing. Read from the app's cache, where the shop config
        // load (ShopRepository, LoadShopConfigs) writes the shop's settings.
        val raw = PreferenceStore.values(shopRepo.getContext())
            .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
            .toMap()

        val snapshot = RuntimeConfigSnapshot.createFromValues(raw, userInfo)
        val gson = Gson()

        val attendanceSetting = parseSettingJson(raw, gson, "attendance_comprehensive_setting", AttendanceComprehensiveSettingModel::class.java)
        val shopAttendanceSetting = parseSettingJson(raw, gson, "attendance_setting", AttendanceSettingModel::class.java)
        val smsSetting = parseSettingJson(raw, gson, "sms_setting", SmsSettingModel::class.java)
        val shopOrgSetting = parseSettingJson(raw, gson, "org_setting", ShopOrgSettingModel::class.java)
        // Pin login falls back in order: the boolean key, then the enable flag inside
        // pin_login_shop_info, then the user's flag. With neither key present and
        // shop_support_pin_code_login null, the result is false.
        // ShopRepository keeps it as a PinLoginSupportModel ({"is_support": ...}).
        val pinLoginSupport = parseSettingJson(raw, gson, "pin_login_support", PinLoginSupportModel::class.java)?.is_support
            ?: parseSettingJson(raw, gson, "pin_login_shop_info", PinLoginShopInfoModel::class.java)?.enable
            ?: (userInfo.shop_support_pin_code_login == true)
        val timezoneShopInfo = parseSettingJson(raw, gson, "timezone_shop_info", TimezoneShopInfoModel::class.java)

        // Stop if the session changed while the settings were being read
        if (userSession != null) {
            // The stored session is compared with the caller's, so a login that changed meanwhile wins.
            val current = SessionStore.create(shopRepo.getContext()).isSessionCurrent(userSession)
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
        this.shopAttendanceSetting = shopAttendanceSetting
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

                TimezoneDateManager.setTimezone(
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
     * the locally stored template (ReceiptTemplateStore), then the repository, whose failure
     * stores and returns null. With it
     * false, the repository is always asked first. On failure, continueOnError false returns null
     * and leaves the cache as it was, while true tries the stored template and otherwise returns the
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
            val receiptV2Template = ReceiptTemplateStore.loadTemplateModel()
            if (receiptV2Template != null) {
                receiptTemplate = receiptV2Template
                return receiptTemplate
            } else {
                receiptTemplate = printerRepo.queryReceiptSetting(method).getOrNull()
                return receiptTemplate
            }
        } else {
            val result = printerRepo.queryReceiptSetting(method)
            if (result.isSuccess) {
                receiptTemplate = result.getOrNull()
                return receiptTemplate
            } else {
                if (!continueOnError) {
                    return null
                }
                val receiptV2Template = ReceiptTemplateStore.loadTemplateModel()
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
            upload = true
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
        val prodState = strategy.resolveStatus(order)
        val isStateValid = prodState == OrderStatus.ProductionComplete || prodState == OrderStatus.Making

        return (hasCourier && isNonDelivery &&
                (orderMode == OrderMode.DELIVERY && isStateValid))
    }

    suspend fun getServiceMethod(shopRepository: ShopRepository): String {
        // Returns "pay_first_eat_later" when the setting, its inner setting or service_method is
        // null.
        return getShopSetting(shopRepository)?.setting?.service_method ?: "pay_first_eat_later"
    }

    /**
     * True when self delivery is enabled, the order is delivered by the shop itself, its status flow
     * runs in delivery mode and the order's current status belongs to the delivery part of that flow.
     */
    suspend fun shouldHandleSelfDelivery(shopRepository: ShopRepository, orderType: String, order: Order): Boolean {
        val deliveryEnabled = isSelfDeliveryEnabled(shopRepository)
        // Both spellings count as an order the shop delivers itself.
        val isSelfDelivery = orderType == "self_delivery" || orderType == "merchant-delivered"
        // With no status flow setting the mode becomes SIMPLE, and the final check then always
        // fails because it needs DELIVERY.
        val orderMode = getOrderStatusFlowSetting()?.let { getOrderMode(it, orderType) } ?: OrderMode.SIMPLE
        // The status is read through the strategy for this mode, so one order can map to different
        // statuses under different modes.
        val status = OrderStrategyFactory.strategyFor(orderMode).resolveStatus(order)
        val inDeliveryFlow = status == OrderStatus.Making ||
                status == OrderStatus.ProductionComplete ||
                status == OrderStatus.Delivering
        // All four conditions must hold: with delivery enabled, type "self_delivery", mode
        // DELIVERY and status Making the result is true, but any status outside the three listed
        // gives false.
        return deliveryEnabled && isSelfDelivery && orderMode == OrderMode.DELIVERY && inDeliveryFlow
    }

    suspend fun getServiceType(shopRepository: ShopRepository): String {
        // Returns an empty string when no service type is set.
        return getShopSetting(shopRepository)?.setting?.service_type ?: ""
    }

    suspend fun processOrderAutoAccept(shopRepository: ShopRepository) {
        val shopId = resolveShopId(shopRepository)
        // The full setting is loaded before the PIN login sync runs.
        refreshFullSetting(shopRepository, true, shopId)

        syncPinLoginEnable(shopRepository)
    }

    /**
     * Returns the cached or locally stored shop when [useCache] is set, otherwise loads it from the server
     * and stores it; if loading fails, [fallbackToLocal] decides whether the local copy is returned instead.
     */
    suspend fun loadShopItem(
        shopRepository: ShopRepository,
        shopId: String,
        useCache: Boolean,
        fallbackToLocal: Boolean
    ): ShopModelItem? {
        if (useCache) {
            // A value already in memory is returned without touching the repository.
            shopModelItem?.let { return it }
            val localItem = shopRepository.getLocalShopItem()
            // A null local result is stored too, so the cache stays empty and the server fetch
            // below runs.
            shopModelItem = localItem
            if (localItem != null) {
                return localItem
            }
        }
        var loaded = false
        val result = shopRepository.fetchShopItem(shopId, false)
        if (result.isSuccess) {
            val item = result.getOrThrow()
            shopModelItem = item
            // A successful fetch updates both the memory cache and local storage.
            shopRepository.saveShopItem(item)
            loaded = true
        }
        if (loaded) {
            return shopModelItem
        }
        // If the fetch fails without fallback, the result is null even when shopModelItem still holds
        // an older item.
        if (!fallbackToLocal) {
            return null
        }
        // The fallback reloads local storage into the cache, and the result can still be null.
        shopModelItem = shopRepository.getLocalShopItem()
        return shopModelItem
    }

    /**
     * Queues a label print for the given event on the retry print channel, if auto printing is enabled for it.
     */
    private suspend fun autoPrintLabel(
        shopRepository: ShopRepository,
        printEvent: String,
        orderId: String,
        orderNo: String,
        orderType: String,
        content: String,
        extra: String,
        printerSn: String
    ) {
        if (!isTagAutoPrintEnabled(shopRepository, printEvent)) {
            return
        }
        val customData = buildCustomData(orderId, orderNo, orderType, printEvent, content, extra)
        val ticketId = TicketIdGenerator.generateCode1111()
        // Online and third-party new-order events always use "accept_online_order", confirm and
        // checkout events use the shop's print scene, and every other event gets an empty scene.
        val printScene = when (printEvent) {
            "accept_online_order",
            "thirdparty_new_order",
            "thirdparty_new_order_input",
            "new_order_self_delivery",
            "new_order_self_pick" -> "accept_online_order"

            "new_order_manual_confirm",
            "new_order_auto_confirm" -> resolveNewOrderType(shopRepository)

            "checkout" -> resolveNewOrderType(shopRepository)

            else -> ""
        }
        // Label-specific fields are set on a copy, so customData itself stays unchanged.
        val data = customData.copy(
            printScene = printScene,
            printerSn = printerSn,
            ticketId = ticketId,
            printType = "label",
            isAutoPrint = true
        )
        // trySend does not suspend; if the channel cannot take the job, it is not queued and the
        // result is only logged.
        val sent = WebSocketHub.retryPrintChannel.trySend(data).isSuccess
        ErrorReporter.report(
            "Print",
            mapOf(
                "func" to "orderAutoPrint",
                "msg" to "label retryPrintChannel.trySend($sent)",
                "customData" to data
            )
        )
    }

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
        // An explicit shopId skips resolveShopId, which can return an empty string when no source
        // yields an id; that empty id is passed on unchanged.
        val resolvedShopId = shopId ?: resolveShopId(repository)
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
     * resolveShopId or a direct assignment has filled the field.
     */
    fun getShopInfo(): ShopModelItem? {
        return shopModelItem
    }

    // Resolves the shop id from memory, the local shop cache, the current user,
    // the "cur_shop_id" preference or the stored user info, in that order.
    suspend fun resolveShopId(repository: ShopRepository?): String {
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
                    "stackTrace" to ErrorReporter.stackTrace()
                )
                ErrorReporter.report("Exception", errParams)
                // Storing the local item means the next call returns at the first check, without
                // another repository read.
                shopModelItem = shopInfoFromLocal
                return shopInfoFromLocal.shopId!!
            }
            val currentUser = AttendanceStateStore.currentUser.value

            // From here on, each branch loads the shop item from the server for the chosen id, and
            // only reports whether it returned null. The id returned does not depend on that
            // result.
            if (currentUser?.shopId.isNullOrEmpty().not()) {
                val shopInfoFromNet = loadShopItem(repository, AttendanceStateStore.currentUser.value?.shopId!!, false, false)
                if (shopInfoFromNet != null) {
                    val errParams = mapOf(
                        "msg" to "local shopIp is null, retrieving  ShopInfo from network success, ShiftHelper.currentUser.value.shopId = ${AttendanceStateStore.currentUser.value?.shopId}",
                        "stackTrace" to ErrorReporter.stackTrace()
                    )
                    ErrorReporter.report("Exception", errParams)
                } else {
                    val errParams = mapOf(
                        "msg" to "local shopId is null, retrieving  ShopInfo from network failed！ ShiftHelper.currentUser.value.shopId = ${AttendanceStateStore.currentUser.value?.shopId ?: ""}",
                        "stackTrace" to ErrorReporter.stackTrace()
                    )
                    ErrorReporter.report("Exception", errParams)
                }
                return AttendanceStateStore.currentUser.value?.shopId!!
            } else {
                val application = Utils.getApp()
                val curShopId = CacheStore.getString(application, "cur_shop_id", "")
                if (curShopId.isNotEmpty()) {
                    val shopInfoFromNet = loadShopItem(repository, curShopId, false, false)
                    if (shopInfoFromNet != null) {
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving  ShopInfo from network success, preference_key_cur_shop_id = $curShopId",
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    } else {
                        val newUser = AttendanceStateStore.currentUser.value
                        ToastUtil.showPlainToast("Get ShopInfo failed！, preference_key_cur_shop_id = ${newUser?.shopId ?: ""} ")
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving ShopInfo from network failed, preference_key_cur_shop_id = $curShopId, goto login page!",
                            "stackTrace" to ErrorReporter.stackTrace()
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
                    // When the StringUtils.isEmpty check holds for the JSON, no parse is tried. If the key
                    // nonetheless exists in CacheStore, reportEmptyValue is called before the
                    // value falls back to null.
                    val userInfo: UserInfo? = if (StringUtils.isEmpty(userJson)) {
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
                                    "stackTrace" to ErrorReporter.stackTrace()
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
                        ToastUtil.showPlainToast("Get Shop ID and User Info failed！ Retry login please!")
                        val errParams = mapOf(
                            "msg" to "local shopId and user info is null",
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                        return ""
                    }
                    val shopInfoFromNet = loadShopItem(repository, userInfo?.user?.shopId!!, false, false)
                    if (shopInfoFromNet != null) {
                        val errParams = mapOf(
                            "msg" to "local shopId is null, UserInfo.user.shopId = ${userInfo.user.shopId}, retrieving  ShopInfo from network success",
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                        ErrorReporter.report("Exception", errParams)
                    } else {
                        ToastUtil.showPlainToast("Get ShopInfo failed！ UserInfo.user.shopId = ${AttendanceStateStore.currentUser.value?.shopId ?: ""}")
                        val errParams = mapOf(
                            "msg" to "local shopId is null, retrieving ShopInfo from network failed, user.user.shopId = ${userInfo.user.shopId} ",
                            "stackTrace" to ErrorReporter.stackTrace()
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

    /** 获取店铺名称 */
    suspend fun getShopName(shopRepository: ShopRepository): String {
        // The repository is asked only while the field is null, so a null result is retried on the
        // next call.
        if (shopModelItem == null) {
            shopModelItem = shopRepository.getShopModelItem()
        }
        // Falls back to an empty name when no shop item could be loaded.
        return shopModelItem?.name ?: ""
    }


    /**
     * 获取在线订单状态设置（支持强制刷新）
     */
    suspend fun getOnlineOrderStatusSetting(
        shopRepository: ShopRepository,
        useCache: Boolean = true,
        shopId: String? = null
    ): OnlineOrderStatusSettingModel? {
        // A memory hit skips the repository; with useCache false the flag is also passed on to the
        // repository call.
        if (useCache && onlineOrderStatusSetting != null) {
            return onlineOrderStatusSetting
        }
        // An explicit shopId takes precedence over resolveShopId.
        val id = shopId ?: resolveShopId(shopRepository)
        val data = shopRepository.getOnlineOrderStatusSetting(id, useCache)
        // A null result leaves the old value in place, so a failed refresh returns the earlier
        // copy, or null if none was ever loaded.
        data?.let { onlineOrderStatusSetting = it }
        return onlineOrderStatusSetting
    }

    /**
     * 加载店铺操作模块设置，支持内存缓存。
     * cache = true  → 内存缓存命中则返回，否则先尝试 Repository 缓存，没有再请求
     * cache = false → 直接请求
     * 请求成功后写入 "cache_module_setting" 缓存
     */
    suspend fun loadOperateSetting(shopRepository: ShopRepository, cache: Boolean, shopId: String? = null): ShopOperateSettingModel? {
        if (cache) {
            if (operateSetting != null) return operateSetting
            // The second tier is the repository's cached copy, which is stored even when null, so
            // the request below runs.
            operateSetting = shopRepository.getCachedOperateSetting()
            if (operateSetting != null) return operateSetting
        }
        val id = shopId ?: resolveShopId(shopRepository)
        // On success the memory field is updated first, then its JSON is saved under the cache key
        // that the second tier reads back.
        shopRepository.requestOperateSetting(id).onSuccess {
            operateSetting = it
            ShopSettingsState.shopOperateSettingFlow.value = it
            ShopSettingsState.refreshingFlow.value = it.shift_feature_status == "activated"
            val context = shopRepository.getContext()
            val key = "cache_module_setting"
            try {
                val json = GsonUtils.toJson(operateSetting)
                CacheStore.save(context, key, json)
            } catch (e: Exception) {
                // 仅对需要上报的缓存 key 上报保存失败
                if (CacheKeys.reportKeys().contains(key)) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
        }.onFailure {
            // On failure the field is left as it was, so the return below gives the previous
            // value.
            it.printStackTrace()
        }
        return operateSetting
    }

    /**
     * @param cache        是否优先使用缓存
     * @param shopId       目标店铺ID，null 则通过 resolveShopId 获取
     * @param forceRefresh 仅 cache=false 时有效，传给 Repository
     */
    suspend fun loadOrgSetting(shopRepository: ShopRepository, cache: Boolean, shopId: String? = null, forceRefresh: Boolean = false): ShopOrgSettingModel? {
        // The early return skips reassignment on a memory hit; otherwise the repository result
        // replaces the field, even when null.
        shopOrgSetting = if (cache) {
            if (shopOrgSetting != null) return shopOrgSetting
            shopRepository.getOrgSetting(shopId ?: resolveShopId(shopRepository), true)
        } else {
            shopRepository.requestOrgSetting(shopId ?: resolveShopId(shopRepository), false, forceRefresh)
        }
        return shopOrgSetting
    }

    suspend fun fetchOrgSetting(shopRepository: ShopRepository, cache: Boolean): ShopOrgSettingModel? {
        // The cached copy is loaded before the flag is checked, so with cache false it is read and
        // then dropped.
        if (shopOrgSetting == null) shopOrgSetting = shopRepository.getCachedOrgSetting()
        if (!cache) shopOrgSetting = null
        if(shopOrgSetting != null){
            return shopOrgSetting
        }
        // The fetched model is returned but not kept in shopOrgSetting, so the next call reads the
        // repository cache again.
        return shopRepository.getOrgSetting(resolveShopId(shopRepository))
    }

    suspend fun applyLoadedConfigs(
        repository: ShopRepository,
        operatorIdProvider: UserRepository,
        dishRepository: DishRepository,
        shopId: String
    ) {
        // The sync runs in its own scope with a SupervisorJob on the IO dispatcher, so this
        // function does not wait for it and a failure there does not cancel the caller.
        DataCacheUtil.cachedDishModel()?.let { dishModel ->
            CoroutineScope(SupervisorJob().plus(Dispatchers.IO)).launch {
                syncDishesTask(dishRepository, dishModel, shopId)
            }
        }

        // Both values are published even when null, which clears any earlier shift or attendance
        // setting.
        AttendanceStateStore.shiftSettingFlow.value = shiftSetting
        AttendanceStateStore.attendanceSettingFlow.value = attendanceSetting

        // Reads the var once so both SMS flags come from the same object, even if the field is
        // reassigned in between.
        val smsSettingVal = smsSetting
        AttendanceStateStore.setCheckoutTwilioSmsEnabled(smsSettingVal?.enableCheckoutTwilioSms().orFalse())
        AttendanceStateStore.setRefundTwilioSmsEnabled(smsSettingVal?.enableRefundTwilioSms().orFalse())

        AttendanceStateStore.operateSettingFlow.value = operateSetting

        // Only the exact status "activated" turns shifts on. A null operateSetting or any other
        // status gives false.
        val isShiftActivated = operateSetting?.shift_feature_status == "activated"
        AttendanceStateStore.shiftFeatureActivatedFlow.value = isShiftActivated

        // Pin login is synced before permissions and session are applied. Both calls suspend on
        // repository work.
        syncPinLoginEnable(repository)

        initPermissionAndSession(repository, operatorIdProvider)
    }

    private suspend fun initPermissionAndSession(
        repository: ShopRepository,
        operatorIdProvider: UserRepository
    ) {
        ResumeGate.entryEnabledFlow.value = AttendanceStateStore.isEntryEnabled()
        // Refresh runs only once an operate setting has been published, so the gate is not
        // re-evaluated against a missing setting.
        if (AttendanceStateStore.operateSettingFlow.value != null) {
            ResumeGate.refresh()
        }

        ErrorReporter.report("OrderEntryDiag-TEMP", mapOf(
            "func" to "applyLoadedConfigs.enter",
            "callStack" to ErrorReporter.stackTrace(),
            "permissionCacheIsNull" to (userPermission == null),
            "permissionCacheHasOnlineOrder" to (userPermission?.items?.contains("view_online_order") == true),
            "currentUserHasOnlineOrderBefore" to (AttendanceStateStore.currentUser.value?.permissions?.contains("view_online_order") == true),
            "isSupportDineIn" to supportsDineIn(),
            "isSupportTakeAway" to supportsTakeAway(),
            "isSupportDelivery" to supportsDelivery()
        ), upload = true)

        // Overwrite the current user's permissions with the cached shop permissions.
        userPermission?.let { perm ->
            operatorIdProvider.getUserInfo()?.let { user ->
                user.user.permissions = perm.items.orEmpty().toMutableList()
                // The copied permission list goes to the provider first and then to the session
                // store, so both hold the same overwritten user. If no user info loads,
                // permissions stay unchanged.
                operatorIdProvider.saveUser(user)
                UserSessionStore.setUser(user)

                ErrorReporter.report("OrderEntryDiag-TEMP", mapOf(
                    "func" to "applyLoadedConfigs.afterPermissionOverwrite",
                    "currentUserHasOnlineOrderAfter" to (AttendanceStateStore.currentUser.value?.permissions?.contains("view_online_order") == true),
                    "overwrittenPermissionCount" to perm.items.orEmpty().size
                ), upload = true)
            }
        }

        // The gift card entry shows only when the company setting, its gift card setting and
        // is_open are all present and true.
        ResumeGate.giftCardOpenFlow.value = companySetting?.gift_card_setting?.is_open.orFalse()

        // Prefers the cached bar tab setting. Only when that is null does it suspend on loading
        // the full shop setting and rebuild the model, passing both amounts through toInt().
        var cachedBarTabSetting: BarTabSettingModel? = DataCacheUtil.cachedBarTabSetting()
        if (cachedBarTabSetting == null) {
            val fullSetting = repository.loadShopFullSetting()
            val barTabSetting = fullSetting?.bar_tab_setting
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

        ResumeGate.barTabOpenFlow.value = cachedBarTabSetting?.is_open.orFalse()

        // barTabFromDataCache queries the cache again, which tells a cached setting apart from one
        // rebuilt from the repository.
        ErrorReporter.report("OrderEntryDiag-TEMP", mapOf(
            "func" to "applyLoadedConfigs.barTab",
            "barTabFromDataCache" to (DataCacheUtil.cachedBarTabSetting() != null),
            "barTabSettingIsNull" to (cachedBarTabSetting == null),
            "barTabIsOpenIsNull" to (cachedBarTabSetting?.is_open == null),
            "barTabIsOpen" to cachedBarTabSetting?.is_open.orFalse(),
            "isShowBarTarEntryResult" to ResumeGate.barTabOpenFlow.value,
            "isShowGiftCardEntryResult" to ResumeGate.giftCardOpenFlow.value
        ), upload = true)

        // The cashier flag changes only when a cached value exists. Otherwise the flow keeps its
        // earlier value.
        DataCacheUtil.cachedShowCashier()?.let {
            ResumeGate.showCashierFlow.value = it
        }

        // The operate setting is republished here, after it has been persisted, and the shift flag
        // and gate are recomputed from the same object.
        operateSetting?.let {
            val context = repository.getContext()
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
                    ErrorReporter.report("Exception", mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to ErrorReporter.stackTrace()
                    ))
                }
            }

            AttendanceStateStore.operateSettingFlow.value = it
            AttendanceStateStore.shiftFeatureActivatedFlow.value = it.shift_feature_status == "activated"
            ResumeGate.refresh()
        }

        // applyCurrencyFormatting runs only when a payment configuration is present.
        if (paymentConfiguration != null) {
            applyCurrencyFormatting()
        }
        updateLiveData()

        // A saved session is applied only when the store returns one for the app context.
        SessionStore.create(repository.getContext()).loadSession()?.let {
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
        AttendanceStateStore.pinLoginEnabledFlow.value = isSupported
        ResumeGate.pinLoginEnabledFlow.value = isSupported

        val info = repository.loadPinLoginShopInfo()
        // The server record is written only when its flag differs from the cached one. For
        // example, is_support true with enable false sends a copy with enable true. Nothing is
        // written when no shop info loads.
        if (info != null && info.enable != isSupported) {
            repository.updatePinLoginShopInfo(info.copy(enable = isSupported))
        }
    }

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
                upload = true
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
                upload = true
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
            upload = true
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

        val shopId = resolveShopId(repository)
        val serviceMethod = fetchServiceMethod(repository)
        val tagSettings = AutoPrinterHelper.getDalneLorAutoPrintSetting(shopId, serviceMethod)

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
        // flag true. A non-null orderId is passed in place of resolveShopId's result.
        if (useCache) {
            return shopSetting ?: run {
                shopSetting = repository.fetchShopSetting(orderId ?: resolveShopId(repository), true)
                shopSetting
            }
        }
        // Without useCache a request always runs, and its result replaces the held setting even
        // when that result is null.
        shopSetting = repository.requestShopSetting(
            orderId ?: resolveShopId(repository),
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
        ErrorReporter.report("Exception", mapOf("msg" to "local ShopSetting is null!", "stackTrace" to ErrorReporter.stackTrace()))
        val shopId = resolveShopId(shopRepository)
        shopSetting = shopRepository.fetchShopSetting(
            shopId = shopId
        )
        if (shopSetting == null) {
            // A failed network fetch shows a toast and sends a report, and null is returned.
            ToastUtils.showLong("local ShopSetting is null! Retrieving ShopSetting from network failed!")
            ErrorReporter.report("Exception", mapOf("msg" to "Retrieving ShopSetting from network failed!", "stackTrace" to ErrorReporter.stackTrace()))
        }
        return shopSetting
    }

    fun buildCustomData(
        orderId: String?,
        orderType: String?,
        serviceMethod: String?,
        printCondition: String?,
        tableId: String?,
        operatorId: String?,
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
            order_id = orderId,
            order_type = orderType,
            sub_type = serviceMethodCorrect,
            print_condition = printCondition,
            table_id = tableId,
            operator_id = operatorId
        )
    }

    /**
     * Every missing flag becomes false except checkout_confirm, which defaults to true.
     * table_setting stays null when absent, and a present one with a null table_qr_code gets
     * false. caller_id is passed through unchanged.
     */
    fun FeatureSetting.toFeatureSettingModel(): FeatureSettingModel {
        return FeatureSettingModel(
            shift = shift ?: false,
            cash_drawer = cash_drawer ?: false,
            delivery_integration = this.delivery_integration ?: false,
            inventory = this.inventory ?: false,
            menu = this.menu ?: false,
            printer = this.printer ?: false,
            promotion_page = this.promotion_page ?: false,
            report = this.report ?: false,
            sales = this.sales ?: false,
            table = this.table ?: false,
            crm = this.crm ?: false,
            order_extra_option_modifier = this.order_extra_option_modifier ?: false,
            checkout_confirm = this.checkout_confirm ?: true,
            upload_print_log = this.upload_print_log ?: false,
            fare_v2 = this.fare_v2 ?: false,
            table_layout = this.table_layout ?: false,
            table_setting = this.table_setting?.let {TableQRSettingModel(table_qr_code = it.table_qr_code ?: false)},
            bill = this.bill ?: false,
            is_12_hour_schedule = this.is_12_hour_schedule ?: false,
            caller_id = this.caller_id
        )
    }
    /**
     * Lazy cache: the first call asks getShopInfo, and later calls return the stored item without
     * fetching again, even if the shop data has since changed. If getShopInfo returns null, the
     * next call fetches again.
     */
    suspend fun getStoreCode(repository: ShopRepository): String {
        if (shopModelItem == null) {
            shopModelItem = repository.getShopInfo()
        }
        // Gives "" when either the cached item or its store_code is null, so callers cannot tell a
        // missing code from an empty one.
        return shopModelItem?.store_code ?: ""
    }
    /**
     * Missing lists are handled unevenly. Additional costs and pay channels default to empty
     * mutable lists, and QR channels to an empty read-only list. Discount options and special
     * discounts stay null, and so do the nested package_fee, service_fee, tax_setting, tips and
     * dual_price objects. A missing rounding_setting is replaced by a default RoundingSetting().
     */
    fun PaymentSetting.toPaymentConfigurationModel(): PaymentConfigurationModel {
        // Currency values are read twice. They are mapped once into the flat currency1,
        // decimalPlaces and decimalSeparator fields, and again into currencySetting1, which also
        // carries the thousand separator and the still-nullable amount_storage_accuracy_exponent.
        // With no currency_setting, both get "", 0 and "".
        return PaymentConfigurationModel(
            additional_costs_list = this.additional_costs_list?.map {
                // A cost entry with no taken_type is treated as "order_amount_ratio", and a
                // missing value becomes "". order_types is copied into a new mutable list, or an
                // empty one.
                AdditionalCostsListModel(
                    name = it.name ?: "",
                    order_types = it.order_types?.toMutableList() ?: mutableListOf(),
                    taken_type = it.taken_type ?: "order_amount_ratio",
                    value = it.value ?: "",
                )
            }?.toMutableList() ?: mutableListOf(),
            currency1 = this.currency_setting?.currency ?: "",
            decimalPlaces = this.currency_setting?.decimal_places ?: 0,
            decimalSeparator = this.currency_setting?.decimal_separator ?: "",
            pay_channel_list = this.pay_channel_list?.map {
                // Missing ids, enums and names become "", and is_open becomes false. is_enum and
                // the four credit/debit flags keep their nullable source values. A surcharge is
                // built only when sub_charge exists.
                PayChannelListModel(
                    id = it.id ?: "",
                    enum = it.enum ?: "",
                    method_enum = it.method_enum ?: "",
                    is_enum = it.is_enum,
                    is_open = it.is_open ?: false,
                    name = it.name ?: "",
                    sub_charge = it.sub_charge?.let { subCharge ->
                        PayChannelSubChargeModel(
                            rate = subCharge.rate ?: "",
                            name = subCharge.name ?: ""
                        )
                    },
                    combined_credit_debit = it.combined_credit_debit,
                    separate_credit_debit = it.separate_credit_debit,
                    separate_credit = it.separate_credit,
                    separate_debit = it.separate_debit,
                )
            }?.toMutableList() ?: mutableListOf(),
            methodEnumList = this.payment_method ?: listOf(),
            qr_code_channel_list = this.qr_code_channel_list?.map {
                // Same defaults as pay channels: strings become "", is_open becomes false, and
                // is_enum is copied as is.
                QRCodeChannelModel(
                    enum = it.enum ?: "",
                    is_enum = it.is_enum,
                    is_open = it.is_open ?: false,
                    name = it.name ?: "",
                )
            } ?: listOf(),
            rounding_setting = this.rounding_setting ?: RoundingSetting(),
            discount_option_list = this.discount_option_list?.map {
                // Missing name, taken_type or value becomes "", so an entry with no value still
                // appears in the list.
                DiscountOptionModel(
                    name = it.name ?: "",
                    taken_type = it.taken_type ?: "",
                    value = it.value ?: "",
                )
            },
            currencySetting1 = CurrencySettingModel(
                this.currency_setting?.currency ?: "",
                this.currency_setting?.decimal_places ?: 0,
                this.currency_setting?.decimal_separator ?: "",
                this.currency_setting?.thousand_separator ?: "",
                this.currency_setting?.amount_storage_accuracy_exponent,
            ),
            special_discount_setting_list = this.special_discount_setting_list?.map {
                // Each special discount keeps its position, with any missing name, type or value
                // replaced by "".
                SpecialDiscountSettingModel(
                    name = it.name ?: "",
                    type = it.type ?: "",
                    value = it.value ?: ""
                )
            },
            package_fee = this.package_fee?.let { PackageFeeModel(order_types = it.order_types, taken_type = it.taken_type, value = it.value) },
            service_fee = this.service_fee?.let { PaymentServiceFeeModel(is_taxable = it.is_taxable, order_types = it.order_types, taken_type = it.taken_type, value = it.value,) },
            tax_setting = this.tax_setting?.let {
                // Both inclusive and discount tax flags are copied without defaults. Each tax
                // keeps its name and rate unchanged, and taxes stays null when the source has
                // none.
                TaxSettingModel(
                    is_dishes_inclusive_tax = it.is_dishes_inclusive_tax,
                    is_tax_discounted = it.is_tax_discounted,
                    taxes = it.taxes?.map {tax -> PaymentTaxModel(name = tax.name, rate = tax.rate) }
                )
            },
            tips = this.tips?.let {
                // enable defaults to false, and ratio and text default to "". automatic_tipping is
                // copied field by field without defaults, and tips_entry_setting is passed
                // through.
                TipsSettingModel(
                    enable = it.enable ?: false,
                    ratios = it.ratios?.map { tipRatio -> TipsSettingRatioModel(
                        ratio = tipRatio.ratio ?: "",
                        text = tipRatio.text ?: ""
                        ) },
                    automatic_tipping = it.automatic_tipping?.let { tip ->
                        AutomaticTippingModel(
                            enable = tip.enable,
                            quorum = tip.quorum,
                            charging_method = tip.charging_method,
                            charging_value = tip.charging_value,
                        )
                    },
                    tips_entry_setting = it.tips_entry_setting
                )
            },
            dual_price = this.dual_price?.let {
                // The top-level dual-price fields are copied unchanged, including nulls. Only each
                // channel's id, name and price_type are forced to "" when missing.
                DualPriceModel(
                    enable = it.enable,
                    base_price_type = it.base_price_type,
                    card_price_surcharging = it.card_price_surcharging,
                    cash_price_discount = it.cash_price_discount,
                    apply_to = it.apply_to,
                    pay_channel_list = it.pay_channel_list?.map { pay -> DualPriceTypeModel(
                        id = pay.id ?: "",
                        name = pay.name ?: "",
                        price_type = pay.price_type ?: ""
                    ) },
                )
            },
        )
    }
    
    // loadSupplierManage 加载供应商管理数据
    suspend fun loadSupplierManage(
        repository: ShopRepository,
        useApi: Boolean,
        shopId: String?,
        isCpos: Boolean
    ): ShopSupplierManageModel? {
        // In this mode the cache is filled once and then returned for any later shopId, even a
        // different one, because there is no shop check on the cached value.
        if (useApi) {
            if (supplierManage == null) {
                // fetchSupplierId is called only when shopId is null, and forceRefresh is always
                // true for the first fill.
                supplierManage = repository.getSupplierManage(
                    shopId = shopId ?: fetchSupplierId(repository),
                    forceRefresh = true
                )
            }
            return supplierManage
        } else {
            // This path always queries and replaces the cached value, even with null. The caller's
            // isCpos is passed on as isForce, while the repository's own isCpos argument is always
            // false.
            supplierManage = repository.queryShopSupplierManage(
                shopId = shopId ?: fetchSupplierId(repository),
                isCpos = false,
                isForce = isCpos
            )
            return supplierManage
        }
    }
    
    /**
     * Returns null only when setting is null, and a null item list becomes an empty list. Nullable
     * text fields become empty strings, timestamps go through toString, and a missing system_at
     * becomes 0L; for example, effective_at = null gives effectiveAt = "".
     */
    fun toShopVersionModel(setting: ShopVersionSetting?): ShopVersionModel? {
        if (setting == null) return null
        val versionItems = setting.items?.map {
            ShopVersionItemModel(
                companyId = it.company_id.orEmpty(),
                effectiveAt = it.effective_at?.toString().orEmpty(),
                expireAt = it.expire_at?.toString().orEmpty(),
                operateAt = it.operate_at?.toString().orEmpty(),
                operatorId = it.operator_id.orEmpty(),
                operatorName = it.operator_name.orEmpty(),
                shopId = it.shop_id.orEmpty(),
                shopVersionId = it.shop_version_id.orEmpty(),
                status = it.status.orEmpty(),
                versionId = it.version_id.orEmpty(),
                versionName = it.version_name.orEmpty(),
                currentSubscription = it.current_subscription?.let { sub ->
                    CurrentSubscription(
                        productId = sub.product_id.orEmpty(),
                        productName = sub.product_name.orEmpty(),
                        autoRenewalStatus = sub.auto_renewal_status.orEmpty()
                    )
                },
                systemAt = it.system_at ?: 0L
            )
        } ?: emptyList()
        return ShopVersionModel(items = versionItems)
    }
    
    //"加载商铺版本信息"
    suspend fun loadShopVersion(
        repository: ShopRepository,
        useApi: Boolean,
        shopId: String?
    ): ShopVersionModel? {
        // With useApi and a filled cache, no request is made; if the cache is empty, the request
        // below runs with forceRefresh = true.
        if (useApi) {
            if (shopVersion != null) {
                return shopVersion
            }
        }
        val company = shopId ?: resolveShopId(repository)
        val result = repository.getShopVersion(shopId = company, forceRefresh = useApi)
        // Only a success replaces shopVersion, so a failure leaves the earlier value, or null, for
        // the return below.
        result.onSuccess { versionSetting ->
            shopVersion = versionSetting
        }
        // getShopName and getStoreCode are called only on this failure path, to add shop context
        // to the logged exception.
        result.onFailure {
            //记录异常
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "func" to "getShopVersion",
                    "exception" to it::class.java.simpleName,
                    "shopId" to company,
                    "shopName" to getShopName(repository),
                    "shopStoreCode" to getStoreCode(repository),
                    "useCache" to useApi,
                    "err_msg" to it.message,
                    "stackTrace" to ErrorReporter.stackTrace()
                )
            )
        }
        return shopVersion
    }
    
    
    //是否开启邮件小票
    fun isEmailReceiptEnabled(): Boolean {
        // Returns true only when every link in the chain is non-null and enable is exactly true; a
        // null anywhere gives false.
        return shopFullSetting?.operate_setting?.email_receipt_setting?.enable == true
    }
    
    
    
    /**
     * The spellings "take-away"/"take_away", "self_delivery"/"delivery" and "in-store"/"dine_in"
     * count as one group. For example, with "dine_in" and items [{type "in-store", is_open true},
     * {type "dine_in", is_base true}], the second item is returned because an is_base item comes
     * before the first is_open one. With no match, the result is null.
     */
    fun findOrderType(orderType: String): OrderTypeSettingModel? {
        val items = operateSetting?.order_type_setting?.items ?: return null
        // 1. 筛选与 orderType 同组的类型
        val availableTypes = items.filter { setting ->
            orderType.let {
                // An unknown orderType makes every item false, so availableTypes is empty and both
                // finds below return null.
                when {
                    it in listOf("take-away", "take_away") -> setting.type in listOf("take-away", "take_away")
                    it in listOf("self_delivery", "delivery") -> setting.type in listOf("self_delivery", "delivery")
                    it in listOf("in-store", "dine_in") -> setting.type in listOf("in-store", "dine_in")
                    it == "self_pick_up" -> setting.type == "self_pick_up"
                    else -> false
                }
            }
        }
        // 2. 优先返回 is_base = true 的项
        availableTypes.find { it.is_base == true }?.let { return it }
        
        // 3. 最后尝试：返回第一个 is_open = true 的项
        return availableTypes.find { it.is_open == true }
    }
    
    // "加载短信配置"
    suspend fun loadSmsSetting(
        repository: ShopRepository,
        useApi: Boolean,
        shopId: String?,
        isCpos: Boolean
    ): SmsSettingModel? {
        // Uses the same cache-once pattern as loadSupplierManage, but falls back to resolveShopId
        // when shopId is null.
        if (useApi) {
            if (smsSetting == null) {
                smsSetting = repository.getSmsSetting(
                    shopId = shopId ?: resolveShopId(repository),
                    forceRefresh = true
                )
            }
            return smsSetting
        } else {
            // This path re-queries on every call and stores the result even when it is null.
            smsSetting = repository.querySmsSetting(
                shopId = shopId ?: resolveShopId(repository),
                isCpos = false,
                isForce = isCpos
            )
            return smsSetting
        }
    }
    
    
    fun findOrderTypeByName(typeName: String): OrderTypeSettingModel? {
        // A blank name returns null right away instead of matching items whose name is blank.
        if (typeName.isBlank()) return null
        // The name must match exactly, including case, and when several items share a name the
        // first one in the list wins.
        return operateSetting?.order_type_setting?.items?.find{ it.name == typeName}
    }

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
            val shopId = resolveShopId(repository)
            smsSetting = repository.getShopSmsSetting(shopId)
        }
        // Both flags are written on every call, even when no setting could be loaded.
        val checkout = smsSetting?.let { enableCheckoutTwilioSms(it) }
        AttendanceStateStore.setCheckoutTwilioSmsEnabled(checkout.orFalse())
        val refund = smsSetting?.let { enableRefundTwilioSms(it) }
        AttendanceStateStore.setRefundTwilioSmsEnabled(refund.orFalse())
        ShopSettingsState.isOwnerMode = smsSetting?.enableTwilioSms().orFalse()
        return smsSetting
    }

    /**
     * Loads attendance settings with optional caching/force refresh semantics. The shop's own
     * attendance setting (shopAttendanceSetting) is requested with the comprehensive one.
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
            val resolvedShop = shopId ?: resolveShopId(repository)
            shopAttendanceSetting = repository.getAttendanceSetting(resolvedShop)
            attendanceSetting = repository.getAttendanceComprehensiveSetting(resolvedShop, true)
            return attendanceSetting
        } else {
            val resolvedShop = shopId ?: resolveShopId(repository)
            shopAttendanceSetting = repository.getAttendanceSetting(resolvedShop)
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
        refreshFullSetting(repository)
        return hasCourierList()
    }

    /**
     * Loads company settings, optionally using cached values.
     */
    suspend fun loadCompanySetting(
        repository: ShopRepository,
        preferCache: Boolean = true,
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
                PriceFormatter.currencySymbol = "TRY"
                PriceFormatter.decimalDigits = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "ID" -> {
                PriceFormatter.currencySymbol = "IDR"
                // Zero decimal digits, so IDR amounts are formatted with no fractional part.
                PriceFormatter.decimalDigits = 0
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "MY" -> {
                PriceFormatter.currencySymbol = "MYR"
                PriceFormatter.decimalDigits = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
            }
            "PH" -> {
                PriceFormatter.currencySymbol = "PHP"
                PriceFormatter.decimalDigits = 2
                PriceFormatter.decimalSeparator = "."
                PriceFormatter.groupingSeparator = ","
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

    /**
     * 根据支付配置，初始化 PriceFormatter 的币种、小数位数、分隔符和小费信息
     */
    fun applyCurrencyFormatting() {
        // The payment configuration must be set before this runs; otherwise currency is null and
        // the country-based branch is taken.
        val currencySetting = paymentConfiguration?.currency_setting
        if (currencySetting != null && currencySetting.currency != null) {
            PriceFormatter.apply {
                currencySymbol = paymentConfiguration?.currency_setting?.currency.orEmpty()
                // Null settings fall back to two decimal places and a storage exponent of two.
                decimalDigits = paymentConfiguration?.currency_setting?.decimal_places ?: 2
                amountDigits = paymentConfiguration?.currency_setting?.amount_storage_accuracy_exponent ?: 2
                decimalSeparator = paymentConfiguration?.currency_setting?.decimal_separator ?: "."
                groupingSeparator = paymentConfiguration?.currency_setting?.thousand_separator ?: ","
                // 配置为空字符串时回退到默认分隔符
                if (groupingSeparator.isEmpty()) {
                    groupingSeparator = ","
                }
                if (decimalSeparator.isEmpty()) {
                    decimalSeparator = "."
                }
                // A missing tips block counts as disabled and leaves an empty list of ratios.
                enabled = paymentConfiguration?.tips?.enable.orFalse()
                options = paymentConfiguration?.tips?.ratios?.map { it.ratio } ?: emptyList()
            }
            // Calling first() on the separators is safe here because the checks above replace
            // empty strings. The tip flag and ratios are passed only in this branch.
            MoneyFormatter.setConfig(
                PriceFormatter.currencySymbol,
                PriceFormatter.decimalSeparator.first(),
                PriceFormatter.groupingSeparator.first(),
                PriceFormatter.decimalDigits,
                PriceFormatter.amountDigits,
                PriceFormatter.enabled,
                PriceFormatter.options.filterIsInstance<String>()
            )
        } else {
            // Without a configured currency, the country defaults are written into PriceFormatter
            // first, and only the formatting fields are forwarded, not the tip settings.
            configureCurrencyByCountry()
            MoneyFormatter.setConfig(
                PriceFormatter.currencySymbol,
                PriceFormatter.decimalSeparator.first(),
                PriceFormatter.groupingSeparator.first(),
                PriceFormatter.decimalDigits,
                PriceFormatter.amountDigits
            )
        }
    }

    suspend fun loadEInvoiceSetting(
        repository: ShopRepository,
        useCache: Boolean = false,
        shopId: String? = null
    ): EInvoiceSettingModel? {
        // A cached value is returned without a request only when the caller asks for the cache;
        // useCache is also passed to the repository.
        if (useCache && eInvoiceSetting != null) return eInvoiceSetting

        val httpResult = repository.getEInvoiceSetting(
            shopId ?: resolveShopId(repository),
            useCache
        )

        // A null result keeps the previous value. For example, if an earlier call stored model A
        // and this request yields null, A is returned; if nothing was ever loaded, null is
        // returned.
        if (httpResult != null) {
            eInvoiceSetting = httpResult
        }
        return eInvoiceSetting
    }

    /**
     * 初始化小票模板
     *
     * 先清理模板缓存；内存中已有模板时直接保存，否则在本地也没有时保存默认模板
     */
    suspend fun initReceiptTemplates(){
        // The cache is cleared on every path, including when neither branch below saves anything.
        PrinterTemplateCache.instance().clear()

        val template = receiptTemplate
        if (template != null) {
            ReceiptTemplateStore.saveTemplateModel(template)
            return
        }

        // 本地没有已保存的模板时，保存默认模板
        val localModel = ReceiptTemplateStore.loadTemplateModel()
        if (localModel == null) {
            // The eleven presets are saved in their declared order as one model,
            // and only when the store holds nothing, so a saved model is never overwritten here.
            val tempArr = arrayOf(
                ReceiptTemplatePresets.createStandardTemplate(),
                ReceiptTemplatePresets.createDeliveryTemplate(),
                ReceiptTemplatePresets.createCustomerInfoTemplate(),
                ReceiptTemplatePresets.createReceiptNameTemplate(),
                ReceiptTemplatePresets.createReceiptNameTableTemplate(),
                ReceiptTemplatePresets.createPreCheckoutTemplate(),
                ReceiptTemplatePresets.createExtendedProductTemplate(),
                ReceiptTemplatePresets.createMinimalTemplate(),
                ReceiptTemplatePresets.createPlatformTemplate(),
                ReceiptTemplatePresets.createOnlineOrderTemplate(),
                ReceiptTemplatePresets.createKitchenTemplate()
            )
            ReceiptTemplateStore.saveTemplateModel(ReceiptTemplateModel(tempArr.toList()))
        }
    }

    /**
     * 加载配置数据失败时抛出的异常
     *
     * 携带重试所需的仓库与参数，以及获取失败的接口列表。
     */
    class LoadConfigFailedWithRetryOptionException(
        val shopRepository: ShopRepository,
        val userRepository: UserRepository,
        val crmRepository: CRMRepository,
        val tableRepository: TableRepository,
        val dishRepository: DishRepository,
        val cloudPrinterRepository: CloudPrinterRepository,
        val printerRepository: PrinterRepository,
        val inventoryRepository: InventoryRepository,
        val shopId: String,
        val supplierId: String,
        val allowFallbackCache: Boolean,
        val onProgress: ((completed: Int, total: Int) -> Unit)?,
        val failedApis: List<String> = emptyList(),
        val useCacheAvailable: Boolean = true
    ) : Exception("Load config data failed: ${failedApis.joinToString(", ")}")

    /** The cached full setting, loaded through refreshFullSetting (cache first). */
    suspend fun getShopFullSetting(repository: ShopRepository): ShopFullSettingModel? =
        refreshFullSetting(repository)

    /**
     * Queues the order's receipts for [printCondition] as autoPrintOrder does, leaving out the
     * types listed in [receiptTypes].
     */
    suspend fun printOrder(
        repository: ShopRepository,
        printCondition: String,
        orderModel: OrderPrintModel?,
        receiptTypes: List<String>? = emptyList()
    ): List<String> = autoPrintOrder(repository, printCondition, orderModel, receiptTypeByCondition = receiptTypes)

    // The names under which other screens ask for the same values.
    suspend fun getShopId(repository: ShopRepository?): String = resolveShopId(repository)

    suspend fun fetchShopId(repository: ShopRepository?): String = resolveShopId(repository)

    suspend fun getLoginShopId(repository: ShopRepository?): String = resolveShopId(repository)

    suspend fun getSupplierId(repository: ShopRepository): String = fetchSupplierId(repository)

    suspend fun fetchServiceMethod(repository: ShopRepository): String = getServiceMethod(repository)

    fun getCurrentShop(): ShopModelItem? = getShopInfo()

    fun isDineInEnabled(): Boolean = supportsDineIn()

    fun isTakeAwayEnabled(): Boolean = supportsTakeAway()

    fun isDeliveryEnabled(): Boolean = supportsDelivery()

    /**
     * Switches the held shop to [shopId]: its detail is loaded and stored, the user's permissions
     * are taken from the new shop, and its operate setting and version are requested, bypassing
     * the cache so they come from the new shop. The caller emits the refresh event.
     */
    suspend fun changeShop(shopRepository: ShopRepository, userRepository: UserRepository, shopId: String, supplierId: String) {
        shopRepository.getShopDetailModel(shopId).onSuccess { item ->
            shopModelItem = item
            item?.let { shopRepository.saveShopInfo(it) }
            updatePermission(shopRepository, userRepository, shopId)
            loadOperateSetting(shopRepository, false, shopId)
            loadShopVersion(shopRepository, false, shopId)
        }
    }

    /** Writes the permissions of [shopId] into the stored user; on failure the user is left as it is. */
    suspend fun updatePermission(shopRepository: ShopRepository, userRepository: UserRepository, shopId: String) {
        val request = shopRepository.queryPermission(shopId)
        if (request.isFailure) {
            return
        }
        val userInfo = userRepository.getUserInfo()
        request.getOrNull()?.items?.let {
            userInfo?.user?.permissions = it.toMutableList()
        }
        userInfo?.let {
            userRepository.saveUser(it)
            UserSessionStore.setUser(it)
        }
    }

    /**
     * Reloads the settings of [shopId] one after another. The payment configuration is loaded
     * before the full setting, whose currency change reads it, and the listeners are told last,
     * through updateLiveData, so they read loaded fields.
     */
    suspend fun requestShopInfo(shopRepository: ShopRepository, shopId: String, supplierId: String = "", useCache: Boolean = true) {
        shopSetting = shopRepository.getShopSettingPad(shopId)
        loadAttendanceSetting(shopRepository, false, shopId)
        shiftSetting = shopRepository.getShiftSetting(shopId)
        eInvoiceSetting = shopRepository.getEInvoiceSetting(shopId)
        smsSetting = shopRepository.getSmsSetting(shopId)
        onlineOrderStatusSetting = shopRepository.getShopOnlineOrderStatusSetting(shopId)
        shopOrgSetting = shopRepository.getShopOrgSetting(shopId)
        shopRepository.getDeliverySettingPad(shopId)
        loadPaymentConfiguration(shopRepository, useCache, shopId)
        if (supplierId.isNotEmpty()) {
            shopRepository.getShopSupplierManagePad(supplierId)
        }
        loadOperateSetting(shopRepository, useCache, shopId)
        refreshFullSetting(shopRepository, useCache, shopId)
        updateLiveData()
    }

    /** The icon address of a delivery platform from the loaded list (loadShopList), or "" when none matches. */
    fun getDeliveryPlatformIcon(platform: String): String {
        return items?.filterIsInstance<DeliveryPlatformListItemModel>()?.firstOrNull { it.enum == platform }?.icon_url ?: ""
    }

    /** Tells the collectors of eventFlow that the shop's settings were reloaded. */
    private fun notifyDataChanged() {
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            eventFlow.emit(EventModel("shop_event_refresh"))
        }
    }

    /**
     * After the full setting's currency part changed, the payment configuration is rebuilt from it
     * and the formatters take the new values.
     */
    private fun onCurrencySettingChanged() {
        shopFullSetting?.payment_setting?.let { paymentConfiguration = it.toPaymentConfigurationModel() }
        applyCurrencyFormatting()
    }

    /** True when the shop delivers online orders itself (self-delivery switched on). */
    private suspend fun isSelfDeliveryEnabled(repository: ShopRepository): Boolean =
        refreshFullSetting(repository)?.online_order_setting?.self_delivery_setting?.is_open == true

    /** Brings the local dish data of [shopId] in line with the cached dish model. */
    private suspend fun syncDishesTask(dishRepository: DishRepository, dishModel: DishSettingModel, shopId: String) {
        dishRepository.syncDishes(shopId)
    }

    /**
     * Queues the order's label job on the retry print channel when label (tag) printing is on for
     * [printCondition]; a blank [labelExtendId] was already replaced by the sub-order id.
     */
    private suspend fun printOrderLabel(
        repository: ShopRepository,
        printCondition: String,
        orderId: String?,
        orderType: String?,
        subType: String?,
        tableId: String?,
        operatorId: String?,
        labelExtendId: String?
    ) {
        if (!isTagAutoPrintEnabled(repository, printCondition)) return
        val customData = buildCustomData(orderId, orderType, subType, printCondition, tableId, operatorId)
        val job = customData.copy(
            subOrderId = labelExtendId,
            printId = TicketIdGenerator.generateCode1111(),
            printType = "label"
        )
        val sent = WebSocketHub.retryPrintChannel.trySend(job).isSuccess
        ErrorReporter.report(
            "Print",
            mapOf("func" to "printOrderLabel", "msg" to "retryPrintChannel.trySend($sent)", "customData" to job)
        )
    }
}
