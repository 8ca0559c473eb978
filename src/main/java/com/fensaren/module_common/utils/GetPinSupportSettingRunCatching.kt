/*
 * Loads the PIN-login support setting with looping checks off.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.shop.repository.ShopRepository

/**
 * 并发批次：成功为 `Unit`，失败为异常。
 */
suspend fun getPinSupportSettingRunCatching(deviceSerialNumber: String?, shopRepository: ShopRepository, isLoginScene: Boolean) = runCatching {
    //加载PIN码登录支持设置
    ShopUtil.loadPinLoginSupport(deviceSerialNumber.orEmpty(), shopRepository, useCache = false, allowFallback = isLoginScene)
        ?: error("getPinSupportSetting failed")
    // Returning Unit hides the loaded setting; callers only learn of success or the exception
    // raised for null.
    Unit
}
