/*
 * Keeps one shared, process-wide cache of shop configuration models in a singleton, filled lazily
 * from the repositories and read through plain getters and public fields. The lazy loaders fetch
 * only while a field is null, so a cached value stays until clearSettings empties every field and
 * the next read reloads it. loadShopConfigWithRetry drives startup. It loads the shop item, and if
 * that gives null it returns a failure that carries every dependency needed to retry. Otherwise it
 * runs the further loading and print-task steps and then calls the caller's block. Payment
 * configuration is resolved in the order memory, then local cache, then a repository request.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderSettingModel
import com.fensaren.data.shop.model.OrderStatusFlowSettingModel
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
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.module_common.orderStatus.OrderMode
import kotlinx.coroutines.coroutineScope
import provider.OperatorIdProvider

object ShopUtil {
    private var shopItem: ShopModelItem? = null
    /**
     * Public mutable fields like this one can be assigned from outside, and clearSettings also
     * resets them.
     */
    var shopSetting: ShopSettingModel? = null
    private var paymentConfiguration: PaymentConfigurationModel? = null
    private var operateSetting: ShopOperateSettingModel? = null
    var pinLoginSupport: PinLoginSupportModel? = null
    var shopFullSetting: ShopFullSettingModel? = null
    var companySetting: CompanySettingModel? = null

    private var supplierManage: ShopSupplierManageModel? = null
    private var shiftSetting: ShiftSettingModel? = null
    private var attendanceSetting: AttendanceComprehensiveSettingModel? = null
    private var smsSetting: SmsSettingModel? = null
    private var receiptTemplate: ReceiptTemplateModel? = null
    private var mUserPermissions: UserPermission? = null


    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null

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
    fun OrderStatusFlowSettingModel.getOrderMode(orderType: String): OrderMode {
        // Matching is on exact strings, and both merchant-delivered and self_delivery use the
        // delivery code. Any unlisted type, for example "dine", falls back to dineIn.
        val orderStatusCode = when (orderType) {
            "in-store" -> dineIn
            "take-away" -> takeaway
            "merchant-delivered" -> delivery
            "self_delivery" -> delivery
            "self_pick_up" -> pickup
            else -> dineIn
        }
        return OrderMode.fromCode(orderStatusCode)
    }


    /**
     * 加载店铺信息；加载失败时返回带重试所需参数的 LoadConfigFailedWithRetryOptionException
     */
    suspend fun loadShopConfigWithRetry(
        shopRepository: ShopRepository,
        operatorIdProvider: OperatorIdProvider,
        crmRepository: CRMRepository,
        tableRepository: TableRepository,
        dishRepository: DishRepository,
        cloudPrinterRepository:
        CloudPrinterRepository,
        printerRepository: PrinterRepository,
        inventoryRepository: InventoryRepository,
        shopId: String,
        mode: String,
        cloudyMode: Boolean,
        block: suspend (Boolean) -> Unit
    ): Result<Unit> {
        // The shop item is loaded with online set to false. A null result is the only failure
        // checked here.
        val shopDataResult = loadShopItem(
            shopRepository = shopRepository,
            shopId = shopId,
            online = false,
            cloudy = cloudyMode
        )

        if (shopDataResult == null) {
            // The exception carries every argument, the block and the label "Shop Info", so a
            // caller can rerun this same load. isClouldy records whether loadRetryAvailable
            // returned non-null.
            return Result.failure(
                LoadConfigFailedWithRetryOptionException(
                    shopRepository = shopRepository,
                    operatorIdProvider = operatorIdProvider,
                    crmRepository=crmRepository,
                    tableRepository = tableRepository,
                    dishRepository = dishRepository,
                    mode = mode,
                    cloudyMode = cloudyMode,
                    shopId = shopId,
                    cloudPrinterRepository = cloudPrinterRepository,
                    printerRepository = printerRepository,
                    inventoryRepository = inventoryRepository,
                    block = block,
                    failureLabels = listOf("Shop Info"),
                    isClouldy = shopRepository.loadRetryAvailable() != null
                )
            )
        }

        // coroutineScope suspends until the block finishes, and its last value becomes the result.
        // Result.success is reached only if no step throws.
        return coroutineScope {
                loadTechBlob(
                    shopRepository = shopRepository,
                    shopId = shopId,
                    online = false,
                    cloudyMode = cloudyMode
                )

            cloudPrinterRepository.reloadLastPrintTask()

            // This reads whatever operateSetting holds at this point. If it or its nested fields
            // are null, the non-null shopId cannot match, and print tasks are kept.
            val orderSetting = getOrderSetting()
            if (shopId == orderSetting?.cloudy_settings?.cashier_shop_id) {
                printerRepository.clearPrintTasks()
            }

            // The block receives the same retry-availability flag that the failure path stores in
            // isClouldy.
            block(shopRepository.loadRetryAvailable() != null)
            Result.success(Unit)
        }
    }


    private var shopVersion:ShopVersionModel? = null
    private var shopOrgSetting:ShopOrgSettingModel? = null
    private var eInvoiceSetting:EInvoiceSettingModel? = null

    private var itemCache: List<Any>? = null

    /**
     * Returns null until operateSetting has been set; the same holds for the status-flow getter
     * below.
     */
    fun getOrderSetting(): OrderSettingModel? {
        return operateSetting?.order_setting
    }

    fun getOrderStatusFlowSetting(): OrderStatusFlowSettingModel? {
        return operateSetting?.orderStatusFlowSetting
    }

    fun getPaymentConfiguration(): PaymentConfigurationModel? {
        return paymentConfiguration
    }

    /**
     * After this, each lazy loader goes back to its repository, so checkMealPrepareEnabled queries
     * again on its next call.
     */
    fun clearSettings() {
        shopItem = null
        shopSetting = null
        paymentConfiguration = null
        operateSetting = null
        supplierManage = null
        shiftSetting = null
        eInvoiceSetting = null
        shopOrgSetting = null
        attendanceSetting = null
        shopVersion = null
        pinLoginSupport = null
        onlineOrderStatusSetting = null
        smsSetting = null
        receiptTemplate = null
        itemCache = null
        shopFullSetting = null
        companySetting = null
        mUserPermissions = null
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
                releasePaymentLoad()
                return it
            }
        }

        // An explicit shopId takes precedence; otherwise the id comes from getShopId2.
        val id = shopId ?: getShopId2(shopRepository)

        val model = shopRepository.fetchPaymentConfiguration(id, false)
        // On failure the field keeps its previous value, so the method may return an older model
        // or null rather than the failed result.
        model.onSuccess { paymentConfiguration = it }
            .onFailure { it.printStackTrace() }
        // releasePaymentLoad runs after a local-cache hit and after the request, but not on an
        // in-memory hit.
        releasePaymentLoad()
        return paymentConfiguration
    }
}
