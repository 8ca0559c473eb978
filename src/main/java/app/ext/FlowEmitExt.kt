/*
 * Forwards straight to the shared flow's suspending emit, adding no other step.
 */
package app.ext

import kotlinx.coroutines.flow.MutableSharedFlow

suspend fun <T> MutableSharedFlow<T>.emitAndAwait(value: T) {
    emit(value)
}
