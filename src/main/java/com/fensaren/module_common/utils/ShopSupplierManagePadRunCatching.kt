/*
 * Loads the supplier management setting inside runCatching with looping checks off.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.shop.repository.ShopRepository

/**
 * 并发批次：成功为 `Unit`，失败为异常。
 */
suspend fun shopSupplierManagePadRunCatching(shopRepository: ShopRepository, humanSn: String, isLoginScene: Boolean) = runCatching {
    //加载商家供应商管理
    ShopUtil.loadSupplierManage(shopRepository, useApi = false, shopId = humanSn, isCpos = isLoginScene)
        ?: error("getShopSupplierManagePad failed")
    // The Result carries Unit, and a null load shows up as an IllegalStateException.
    Unit
}
