/*
 * Runs the upgrade-popup check inside runCatching, where a null result becomes an
 * IllegalStateException.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.shop.repository.ShopRepository
import app.print2.DataCacheUtil

/**
 * The platform is fixed to "tablet" and isLoginScene is always true.
 */
suspend fun checkUpgradePopupRunCatching(shopRepository: ShopRepository, humanSn: String, deviceSerialNumber: String?) = runCatching {
    //设备更新检测
    DataCacheUtil.checkUpgradePopup(shopRepository, "tablet", humanSn, deviceSerialNumber, loopCheck = false, isLoginScene = true)
        ?: error("checkUpgradePopup failed")
    Unit
}
