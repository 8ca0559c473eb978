/*
 * Loads every shop configuration by starting 21 named loaders at once, each producing a Result,
 * then awaiting them all in the order they are declared. An optional progress reporter runs as a
 * sibling coroutine over the same deferreds. Only when every loader succeeded are the full setting
 * persisted, the loaded configs applied and the runtime config owner recorded. A single failure
 * leaves all of that untouched. Instead the caller gets a LoadConfigFailedWithRetryOptionException
 * carrying every input plus the failed names, so ConfigRetryState can rerun the whole load later.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import app.print2.DataCacheUtil
import com.fensaren.project_common.cache.CacheStore
import app.format.TimezoneDateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import user.UserRepository

/**
 * Needs a CoroutineScope receiver because the loaders and the progress job start as its children.
 * useCache is passed to every loader that takes it; the realtime config and upgrade popup loaders
 * are not given it. onProgress may be null, which disables progress reporting.
 */
internal suspend fun CoroutineScope.loadShopConfigs(
    shopRepository: ShopRepository,
    operatorIdProvider: UserRepository,
    crmRepository: CRMRepository,
    tableRepository: TableRepository,
    dishRepository: DishRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    printerRepository: PrinterRepository,
    inventoryRepository: InventoryRepository,
    shopId: String,
    supplierId: String,
    useCache: Boolean,
    onProgress: ((completed: Int, total: Int) -> Unit)?
): Result<Boolean> {
    // 定义所有需要加载的接口
    val apis = listOf(
        "Realtime Config" to async { internetRequestIpRunCatching() },
        "Shop Setting" to async { shopSettingRunCatching(shopRepository, shopId, useCache) },
        "Supplier Manage" to async { shopSupplierManagePadRunCatching(shopRepository, supplierId, useCache) },
        "Shop Full Setting" to async { loadShopFullSetting(shopRepository, shopId, useCache) },
        "Timezone" to async { loadTimezone(shopRepository, shopId, useCache) },
        "Shop Permission" to async { loadShopPermission(shopRepository, shopId, useCache) },
        "SMS Setting" to async { loadSmsSetting(shopRepository, shopId, useCache) },
        "Shop Org Setting" to async { loadShopOrgSetting(shopRepository, shopId, useCache) },
        "Attendance Comprehensive Setting" to async { loadAttendanceSetting(shopRepository, shopId, useCache) },
        "Delivery Platform" to async { loadDeliveryPlatform(shopRepository, useCache) },
        "Company Setting" to async { loadCompanySetting(shopRepository, useCache) },
        "Top Up Rule" to async { loadTopUpRule(crmRepository, supplierId, useCache) },
        "Table Group" to async { loadTableGroup(tableRepository, shopId, useCache) },
        "Extra Option" to async { loadExtraOption(dishRepository, shopId, useCache) },
        "Extra Needing" to async { loadExtraNeeding(dishRepository, shopId, useCache) },
        "Dish Display Setting" to async { loadDishDisplaySetting(dishRepository, shopId, useCache) },
        "Cloud Auto Print" to async { cloudPrinterRunCatching(cloudPrinterRepository, shopId, useCache) },
        "Unit Conversion" to async { inventoryUnitConversionRunCatching(inventoryRepository, shopId, supplierId, useCache) },
        "Receipt Template" to async { shopOrderReceiptRunCatching(printerRepository, shopId, useCache) },
        "Upgrade Popup" to async { checkUpgradePopupRunCatching(shopRepository, shopId, supplierId) },
        "PIN Support Setting" to async { getPinSupportSettingRunCatching(shopId, shopRepository, useCache) },
    )

    // 启动独立的进度更新任务
    if (onProgress != null) {
        // The job is launched but never joined, so this function does not wait for the reporter
        // before returning its Result.
        launch {
            monitorJobCompletion(apis, onProgress)
        }
    }

    // 等待所有任务完成，收集结果
    val results = apis.map { (apiName, def) -> apiName to def.await() }

    // 找出失败的API
    val failedApis = results.filter { it.second.isFailure }.map { it.first }

    // 如果没有失败的API，处理结果
    return if (failedApis.isEmpty()) {
        // 处理店铺全局设置
        val fullSetting = ShopUtil.shopFullSetting
        // getShopFullSetting may return null. Only a non-null setting is saved and cached, and
        // both steps happen before applyLoadedConfigs runs.
        fullSetting?.let {
            ShopUtil.saveShopSettings(true)
            DataCacheUtil.cacheShopFullSetting(it)
        }

        // 所有api都加载成功后才应用配置
        ShopUtil.applyLoadedConfigs(
            shopRepository,
            operatorIdProvider,
            dishRepository,
            shopId
        )
        // API 全部成功后才写入运行时配置归属
        CacheStore.putString(
            shopRepository.context, "runtime_config_owner",
            "$supplierId/$shopId"
        )
        // Reached only when failedApis is empty, meaning all 21 awaited Results succeeded. The
        // value is always true, so callers only need isSuccess. The owner written just above joins
        // both ids: supplierId "S1" with shopId "42" stores "S1/42". Otherwise the else branch
        // runs. failedApis keeps declaration order: failures in Timezone and SMS Setting give
        // ["Timezone", "SMS Setting"]. useCacheAvailable is true only if checkUnitConversion
        // returns true for every one of those names.
        Result.success(true)
    } else {
        // 遍历failedApis检查是否所有API都可以使用缓存
        val useCacheAvailable = failedApis.all { apiName ->
            ShopUtil.loadSettingByName(shopRepository, inventoryRepository, apiName)
        }

        // 如果有失败的API，返回包含失败API列表的异常
        Result.failure(
            ShopUtil.LoadConfigFailedWithRetryOptionException(
                shopRepository = shopRepository,
                userRepository = operatorIdProvider,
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
                failedApis = failedApis,
                useCacheAvailable = useCacheAvailable
            )
        )
    }
}

/*
 * The loaders of the configs above, each in the form of the other concurrent loaders: Unit on
 * success, the exception (a null result counts as a failure) otherwise.
 */

private suspend fun loadShopFullSetting(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    ShopUtil.refreshFullSetting(shopRepository, useCache, shopId) ?: error("getShopFullSetting failed")
    Unit
}

private suspend fun loadTimezone(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    val info = shopRepository.getTimezoneShopInfo(shopId).getOrNull() ?: error("getTimezone failed")
    // The shop's own time zone and clock format go to the date formatter, as loadSettings does.
    info.timezone?.timezone?.takeIf { it.isNotBlank() }?.let {
        TimezoneDateManager.setTimezone(it, info.is_12_hour_schedule == true)
    }
    Unit
}

private suspend fun loadShopPermission(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    ShopUtil.getShopPermission(shopRepository, shopId, useCache, true) ?: error("getShopPermission failed")
    Unit
}

private suspend fun loadSmsSetting(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    ShopUtil.loadSmsSetting(shopRepository, useCache, shopId, false) ?: error("getSmsSetting failed")
    Unit
}

private suspend fun loadShopOrgSetting(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    ShopUtil.loadOrgSetting(shopRepository, useCache, shopId) ?: error("getShopOrgSetting failed")
    Unit
}

private suspend fun loadAttendanceSetting(shopRepository: ShopRepository, shopId: String, useCache: Boolean) = runCatching {
    ShopUtil.loadAttendanceSetting(shopRepository, useCache, shopId) ?: error("getAttendanceComprehensiveSetting failed")
    Unit
}

private suspend fun loadDeliveryPlatform(shopRepository: ShopRepository, useCache: Boolean) = runCatching {
    ShopUtil.loadShopList(shopRepository, useCache) ?: error("getDeliveryPlatform failed")
    Unit
}

private suspend fun loadCompanySetting(shopRepository: ShopRepository, useCache: Boolean) = runCatching {
    ShopUtil.loadCompanySetting(shopRepository, useCache) ?: error("getCompanySetting failed")
    Unit
}

private suspend fun loadTopUpRule(crmRepository: CRMRepository, supplierId: String, useCache: Boolean) = runCatching {
    app.print2.DataCacheUtil.getTopUpRuleList(crmRepository, supplierId, useCache)
    Unit
}

private suspend fun loadTableGroup(tableRepository: TableRepository, shopId: String, useCache: Boolean) = runCatching {
    app.print2.DataCacheUtil.getTableGroupList(tableRepository, shopId, useCache).getOrThrow()
    Unit
}

private suspend fun loadExtraOption(dishRepository: DishRepository, shopId: String, useCache: Boolean) = runCatching {
    app.print2.DataCacheUtil.getExtraOptionList(dishRepository, shopId, useCache).getOrThrow()
    Unit
}

private suspend fun loadExtraNeeding(dishRepository: DishRepository, shopId: String, useCache: Boolean) = runCatching {
    app.print2.DataCacheUtil.getExtraNeedingList(dishRepository, shopId, useCache).getOrThrow()
    Unit
}

private suspend fun loadDishDisplaySetting(dishRepository: DishRepository, shopId: String, useCache: Boolean) = runCatching {
    app.print2.DataCacheUtil.getDishDisplaySetting(dishRepository, shopId, useCache) ?: error("getDishDisplaySetting failed")
    Unit
}
