/*
 * Returns the fragment it was built with on every call, serving as an owner producer.
 */
package com.fensaren.module_delivery.order_list

import androidx.fragment.app.Fragment

class OrderListViewModelsOwnerFragment(private val thisViewModels: Fragment) :
    () -> Fragment {

    override fun invoke() = thisViewModels
}
