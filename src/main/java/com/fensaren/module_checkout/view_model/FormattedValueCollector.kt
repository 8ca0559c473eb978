/*
 * Turns each incoming numeric string into a formatted price amount before passing it downstream.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.PriceFormatter
import kotlinx.coroutines.flow.FlowCollector

class FormattedValueCollector(private val downstream: FlowCollector<String>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Text that does not parse as a long, such as "12.5" or "abc", is emitted as an empty
        // string instead of causing an error.
        val formattedValue = value.toLongOrNull()?.let { 
            PriceFormatter.formatAmount(it) 
        } ?: ""
        downstream.emit(formattedValue)
    }
}
