/*
 * Loads the shop settings with looping checks off, and a null result becomes a failure.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.shop.repository.ShopRepository

/**
 * 并发批次：成功为 `Unit`，失败为异常。
 */
suspend fun shopSettingRunCatching(shopRepository: ShopRepository, humanSn: String, isLoginScene: Boolean) = runCatching {
    //加载商家设置信息
    ShopUtil.getShopSetting(shopRepository, useCache = false, orderId = humanSn, noCache = isLoginScene)
        ?: error("getShopSetting failed")
    // Unit replaces the settings value in the Result.
    Unit
}
