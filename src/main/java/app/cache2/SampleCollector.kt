/*
 * A generic FlowCollector whose emit accepts a value and returns without keeping it.
 */
package app.cache2

import kotlinx.coroutines.flow.FlowCollector

class SampleCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
    }
}
