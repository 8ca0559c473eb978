/*
 * Returns an error callback that logs each received message as a startBarTabPreAuthCapture event.
 * The event is tagged with the current user's id, shop id and shop name.
 */
package com.fensaren.module_checkout.view_model

import app.log.MBLogUtils

/**
 * 创建BarTab预授权捕获操作的错误回调处理
 * @param viewModel BillViewModel实例用于获取用户信息
 * @return 错误回调函数
 */
fun barTabCaptureErrorHandler(viewModel: BillViewModel): (String) -> Unit = errorCallback@{
    // 获取用户信息
    val userId = viewModel.currentUser?.userId.orEmpty()
    // User fields are read each time the callback runs, and a missing user or field is logged as
    // an empty string.
    val shopId = viewModel.currentUser?.shopId.orEmpty()
    val shopName = viewModel.currentUser?.shopName.orEmpty()
    
    // 记录错误事件
    MBLogUtils.writeEvent(
        event = "startBarTabPreAuthCapture",
        employee = userId,
        shopId = shopId,
        params = mapOf(
            "data" to it,
            "shopName" to shopName
        )
    )
}
