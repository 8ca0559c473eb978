/*
 * Flow collector whose emit accepts any non-null value and does nothing with it.
 */
package app.cache2

import kotlinx.coroutines.flow.FlowCollector

class TypedBinding<T: Any> : FlowCollector<T> {
    override suspend fun emit(value: T) {
    }
}
