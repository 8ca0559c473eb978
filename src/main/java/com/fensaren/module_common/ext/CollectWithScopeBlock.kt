/*
 * Each value reaches the block with the receiver scope as its receiver, and the call suspends
 * until the flow completes or is cancelled.
 */
package com.fensaren.module_common.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] in this scope and hands every value to [block]; failures are reported instead of thrown.
 */
suspend fun CoroutineScope.collectWithScopeBlock(flow: Flow<Any?>, block: suspend CoroutineScope.(Any?) -> Unit) {
    flow.collect(ScopeCollector(block, this))
}
