/*
 * Registers under whatever key the caller passes, so coroutines launched with it route uncaught
 * exceptions here.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Coroutine exception handler that ignores every exception. */
class ErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Drops the exception without logging or rethrowing it.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
