/*
 * Hands out the ViewModelStore of the lazily resolved owner; the first call resolves the delegate,
 * and later calls reuse that owner.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OrderListViewModelsStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {

    override fun invoke() = ownerDelegate.value.viewModelStore
}
