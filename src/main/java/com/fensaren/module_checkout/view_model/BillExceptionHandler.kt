/*
 * Coroutine exception handler that does nothing; with it in a coroutine context, uncaught
 * exceptions skip default reporting.
 */
package com.fensaren.module_checkout.view_model

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

private class BillExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    // The exception is ignored.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
