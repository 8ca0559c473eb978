/*
 * Loads the merchant's inventory unit conversion list inside runCatching, turning a null result
 * into a failure so callers only receive a Result of Unit.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.inventory.repository.InventoryRepository

suspend fun inventoryUnitConversionRunCatching(repository: InventoryRepository, human: String, deviceSerialNumber: String?, isLoginScene: Boolean) = runCatching {
    //加载商家库存单位换算表
    repository.getUnitConversionList(deviceSerialNumber.orEmpty(), human, false, isLoginScene)
        .getOrNull() ?: error("getUnitConversionList failed")
    Unit
}
