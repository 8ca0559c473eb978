/*
 * Maps an order-list status to the platform refreshes it needs. Each refresh starts as its own
 * coroutine in the caller's scope on the Default dispatcher, so dispatch returns without waiting
 * for any of them. An unknown status starts nothing.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StatusRefreshDispatcher(private val status: String, private val viewModel: DeliveryOrderListViewModel) {
    fun dispatch(scope: CoroutineScope) {
        when (status) {
            "to_accept" -> {
                scope.launch(Dispatchers.Default) {
                    viewModel.RefreshDralaRelCoroutine().invoke()
                }
                scope.launch(Dispatchers.Default) {
                    viewModel.RefreshShopeeFoodBlock().invoke()
                }
            }
            "preparing", "ready" -> {
                scope.launch(Dispatchers.Default) {
                    viewModel.VeltaLiaFetchCoroutine().invoke()
                }
                scope.launch(Dispatchers.Default) {
                    viewModel.RefreshShopeeFoodListBlock().invoke()
                }
            }
            "out_of_delivery" -> {
                scope.launch(Dispatchers.Default) {
                    viewModel.VeltaLiaSyncCoroutine().invoke()
                }
                scope.launch(Dispatchers.Default) {
                    HistoryRefreshStep(viewModel).invoke()
                }
            }
            "upcoming" -> {
                scope.launch(Dispatchers.Default) {
                    viewModel.VeltaLiaCheckCoroutine().invoke()
                }
            }
        }
    }
}
