/*
 * Narrows an untyped producer's result to a ViewModelStoreOwner.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModelStoreOwner

class OrderListViewModelsOwnerProducer(private val ownerProducer: () -> Any?) :
    () -> ViewModelStoreOwner {

    /**
     * Any non-owner result, null included, throws at this cast.
     */
    override fun invoke() = ownerProducer.invoke() as ViewModelStoreOwner
}
