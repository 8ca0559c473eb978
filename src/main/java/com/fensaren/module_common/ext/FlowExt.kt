/*
 * Collects the flow inside a coroutineScope and passes each value to block with that scope as
 * receiver. It returns only after collection ends and any coroutines launched in block have
 * finished.
 */
package com.fensaren.module_common.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

//在协程作用域内收集 Flow，并把该作用域作为 block 的接收者
suspend fun <T> Flow<T>.collectWithLifecycle(block: suspend CoroutineScope.(T) -> Unit) {
    coroutineScope {
        collect {
            block(it)
        }
    }
}
