/*
 * Marks the delivery order list as needing login whenever its login check reports false.
 */
package com.fensaren.module_home.new_ui

class DeliveryLoginCheck(private val fragment: HomeFragment) {
    suspend fun run() {
        fragment.deliveryOrderListViewModel.setLoginRequired(!fragment.deliveryOrderListViewModel.checkLogin())
    }
}
