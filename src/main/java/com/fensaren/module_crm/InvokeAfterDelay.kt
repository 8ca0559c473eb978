/*
 * Waits 200 ms without blocking the thread, then calls the callback once.
 */
package com.fensaren.module_crm

import kotlinx.coroutines.delay

/**
 * 延时 200 毫秒后执行回调。
 */
internal suspend fun delayAfterDelay(
    actionCallback: () -> Unit,
) {
    delay(200)

    actionCallback()
}
