/*
 * Exposes the repository's history-list query by user id and week-start millis as one function.
 */
package com.fensaren.module_delivery.order_list

class HistoryFetchStep(private val viewModel: DeliveryOrderListViewModel) {
    suspend fun runFetch(userId: String, weekFirstMillis: Long): String {
        return viewModel.shopeeFoodRepository.shopeeHistoryList(userId, weekFirstMillis)
    }
}
