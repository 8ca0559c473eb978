/*
 * ShopUtil is one shared cache of shop settings that loads some of them from a ShopRepository and
 * answers lookups from what it holds. The supplier and SMS loaders work in two modes: with useApi
 * they fetch once and then keep returning the stored value, and without it they query on every
 * call and overwrite. loadShopVersion works the other way round on force: it refetches only when
 * the cache is empty or useApi is false, and on failure it logs and keeps the previous value. The
 * order-type lookups and the email check read operateSetting and shopFullSetting, so they return
 * null or false until those fields have been set.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.CurrentSubscription
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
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
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.shop.repository.ShopRepository
import tracking.Analytics

/**
 * There is only one instance, so every caller sees and overwrites the same fields, and nothing in
 * this object clears them.
 */
object ShopUtil {
    
    private var shopModelItem: ShopModelItem? = null //",店铺信息"
    var shopSetting: ShopSettingModel? = null
        private set //店铺设置
    private var paymentConfiguration: PaymentConfigurationModel? = null //支付配置
    /**
     * findOrderType and findOrderTypeByName both read their item list from this field.
     */
    var operateSetting: ShopOperateSettingModel? = null
        private set //运营设置
    var supplierManage: ShopSupplierManageModel? = null
        private set //供应商管理
    var shiftSetting: ShiftSettingModel? = null
        private set //交接班
    var shopOrgSetting: ShopOrgSettingModel? = null
        private set //商户组织架构
    private var attendanceSetting: AttendanceComprehensiveSettingModel? = null //考勤
    private var shopVersion: ShopVersionModel? = null //版本信息
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
        private set //线上订单状态配置
    private var smsSetting: SmsSettingModel? = null //短信配置
    var shopFullSetting: ShopFullSettingModel? = null
        private set //全局参数
    private var companySetting: CompanySettingModel? = null //公司配置
    private var userPermission: UserPermission? = null //权限配置
    
    private var items: List<*>? = null  //",打印机"
    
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
                val result = repository.getSupplierManage(
                    shopId = shopId ?: fetchSupplierId(repository),
                    forceRefresh = true
                )
                supplierManage = result
            }
            return supplierManage
        } else {
            // This path always queries and replaces the cached value, even with null. The caller's
            // isCpos is passed on as isForce, while the repository's own isCpos argument is always
            // false.
            val result = repository.queryShopSupplierManage(
                shopId = shopId ?: fetchSupplierId(repository),
                isCpos = false,
                isForce = isCpos
            )
            supplierManage = result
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
        val company = shopId ?: getShopId2(repository)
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
            Analytics.logEvent(
                "Exception",
                mapOf(
                    "func" to "getShopVersion",
                    "exception" to it::class.java.simpleName,
                    "shopId" to company,
                    "shopName" to getShopName(repository),
                    "shopStoreCode" to getStoreCode(repository),
                    "useCache" to useApi,
                    "err_msg" to it.message,
                    "stackTrace" to Analytics.stackTraceString()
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
        // Uses the same cache-once pattern as loadSupplierManage, but falls back to getShopId2
        // when shopId is null.
        if (useApi) {
            if (smsSetting == null) {
                val result = repository.getSmsSetting(
                    shopId = shopId ?: getShopId2(repository),
                    forceRefresh = true
                )
                smsSetting = result
            }
            return smsSetting
        } else {
            // This path re-queries on every call and stores the result even when it is null.
            val result = repository.querySmsSetting(
                shopId = shopId ?: getShopId2(repository),
                isCpos = false,
                isForce = isCpos
            )
            smsSetting = result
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
}
