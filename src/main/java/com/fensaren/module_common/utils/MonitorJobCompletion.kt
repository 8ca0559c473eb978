/*
 * Polls the deferred tasks until all report completion, sending counts to onProgress on each pass;
 * an empty list returns without any callback.
 */
package com.fensaren.module_common.utils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * 轮询统计任务完成进度，每 50ms 调用 [onProgress] 更新进度。
 *
 * @param deferredList 延迟加载任务列表
 * @param onProgress 进度更新回调
 */
suspend fun monitorJobCompletion(deferredList: List<Pair<String, Deferred<Any?>>>, onProgress: (completed: Int, total: Int) -> Unit) {
    val total = deferredList.size
    var completed = 0
    while (completed < total) {
        // Cancelled or failed deferreds also count, since isCompleted covers them.
        completed = deferredList.count { (_, deferred) -> deferred.isCompleted }
        onProgress(completed, total)
        delay(50.milliseconds)
    }
}
