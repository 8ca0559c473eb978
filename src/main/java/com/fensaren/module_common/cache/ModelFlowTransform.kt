/*
 * Extension that collects any flow through ModelFlowCollector, emitting parsed T values into this
 * collector.
 */
package com.fensaren.module_common.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend inline fun <reified T> FlowCollector<T>.transformModel(thisTransform: Flow<*>, defaultValue: T) =
    thisTransform.collect(ModelFlowCollector(this, defaultValue, T::class.java))
