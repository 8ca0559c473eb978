/*
 * Refreshes history orders through the shared push helper, supplying the history fetch as its
 * request function.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList

class HistoryRefreshStep(private val viewModel: DeliveryOrderListViewModel) {
    suspend operator fun invoke() {
        getAndPushShopeeOrderList(
            viewModel,
            viewModel.shopeeFoodRepository,
            "history",
            HistoryFetchStep(viewModel)::runFetch
        )
    }
}
