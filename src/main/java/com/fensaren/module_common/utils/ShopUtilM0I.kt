/*
 * Loads the merchant's inventory unit conversion list inside runCatching, turning a null result
 * into a failure so callers only receive a Result of Unit.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.inventory.repository.InventoryRepository
import app.print2.DataCacheUtil

suspend fun inventoryUnitConversionRunCatching(repository: InventoryRepository, human: String, deviceSerialNumber: String?, isLoginScene: Boolean) = runCatching {
    //加载商家库存单位换算表
    DataCacheUtil.getUnitConversionList(repository, human, deviceSerialNumber, false, isLoginScene)
        ?: error("getUnitConversionList failed")
    Unit
}
