/*
 * Runs the upgrade-popup check inside runCatching, where a null result becomes an
 * IllegalStateException.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.shop.repository.ShopRepository

/**
 * The platform is fixed to "tablet" and isLoginScene is always true.
 */
suspend fun checkUpgradePopupRunCatching(shopRepository: ShopRepository, humanSn: String, deviceSerialNumber: String?) = runCatching {
    //设备更新检测
    // The repository takes the shop and company ids from the shop it has stored.
    shopRepository.checkUpgradePopup("tablet")
        ?: error("checkUpgradePopup failed")
    Unit
}
