/*
 * Keeps in-memory copies of shop settings in one shared object and loads them through a
 * ShopRepository when asked. Each loader checks its own field first and calls the repository only
 * when that field is empty or caching is turned off. It then writes the result back, so later
 * callers in the process get the same copy. Only fetchOrgSetting ever resets a field, so callers
 * that want fresh data must pass the no-cache flag.
 */
package com.fensaren.module_common.utils

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import reporting.ErrorReporter

object ShopUtil {

    var shopSetting: ShopSettingModel? = null
    var shopModelItem: ShopModelItem? = null
    /** 支持内存缓存的 ShopOperateSettingModel */
    var operateSetting: ShopOperateSettingModel? = null
    /** 支持内存缓存的 ShopOrgSettingModel */
    var shopOrgSetting: ShopOrgSettingModel? = null
    /** 支持内存缓存的 SmsSettingModel */
    var smsSetting: SmsSettingModel? = null
    /** 支持内存缓存的 OnlineOrderStatusSetting */
    var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
    var items: List<*>? = null
    /** 缓存的支付配置模型 */
    var paymentConfiguration: PaymentConfigurationModel? = null
    var shopSupplierManage: ShopSupplierManageModel? = null
    var shiftSetting: ShiftSettingModel? = null
    var shopFullSetting: ShopFullSettingModel? = null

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
        // An explicit shopId takes precedence over getShopId2.
        val id = shopId ?: getShopId2(shopRepository)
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
        val id = shopId ?: getShopId2(shopRepository)
        // On success the memory field is updated first, then its JSON is saved under the cache key
        // that the second tier reads back.
        shopRepository.requestOperateSetting(id).onSuccess {
            operateSetting = it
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
                            "stackTrace" to ErrorReporter.stackTraceString()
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
     * @param shopId       目标店铺ID，null 则通过 getShopId2 获取
     * @param forceRefresh 仅 cache=false 时有效，传给 Repository
     */
    suspend fun loadOrgSetting(shopRepository: ShopRepository, cache: Boolean, shopId: String? = null, forceRefresh: Boolean = false): ShopOrgSettingModel? {
        // The early return skips reassignment on a memory hit; otherwise the repository result
        // replaces the field, even when null.
        shopOrgSetting = if (cache) {
            if (shopOrgSetting != null) return shopOrgSetting
            shopRepository.getOrgSetting(shopId ?: getShopId2(shopRepository), true)
        } else {
            shopRepository.requestOrgSetting(shopId ?: getShopId2(shopRepository), false, forceRefresh)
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
        return shopRepository.getOrgSetting(getShopId2(shopRepository))
    }

}
