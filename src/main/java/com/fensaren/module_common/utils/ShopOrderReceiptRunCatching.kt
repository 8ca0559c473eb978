/*
 * Fetches the order receipt template with looping checks off; a null template raises
 * IllegalStateException, and success yields Unit, discarding the template.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.printer.repository.PrinterRepository

/**
 * 并发批次：成功为 `Unit`，失败为异常。
 */
suspend fun shopOrderReceiptRunCatching(shopRepository: PrinterRepository, deviceSerialNumber: String?, isLoginScene: Boolean) = runCatching {
    //加载订单小票布局
    ShopUtil.getReceiptTemplate(shopRepository, deviceSerialNumber.orEmpty(), rebuildServiceAdapter = false, continueOnError = isLoginScene)
        ?: error("getReceiptTemplate failed")
    Unit
}
