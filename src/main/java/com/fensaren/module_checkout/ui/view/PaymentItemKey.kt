/*
 * Turns a key function of index and item into one of index alone, reading items[index].
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.model.PaymentModel

class PaymentItemKey(private val key: Function2<Int, PaymentModel, Any>, private val items: List<PaymentModel>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
