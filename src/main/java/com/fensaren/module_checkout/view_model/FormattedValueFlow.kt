/*
 * Wraps a string flow so that each collection sends every value through FormattedValueCollector
 * before it reaches the collector.
 */
package com.fensaren.module_checkout.view_model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FormattedValueFlow(private val source: Flow<String>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(FormattedValueCollector(collector))
    }
}
