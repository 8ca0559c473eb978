/*
 * Refreshes one order's detail for the platform named at construction, then resets the list view
 * model to its preparing filter. The "veltalia" and "shopeefood" refresh steps run on the Default
 * dispatcher. The dralarel platform requests the detail directly with the current shop id and the
 * stored order id. An unmatched name skips the refresh but still resets the filter.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.data.delivery.common.constant.Platform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.module_common.utils.ShopUtil

class RefreshOrderCoroutine(
    private val platformName: String,
    private val viewModel: DeliveryOrderListViewModel,
    private val platformOrderId: String
) {
    suspend fun invoke() {
        when {
            platformName == "veltalia" -> {
                withContext(Dispatchers.Default) {
                    VeltaLiaRefreshStep(viewModel).invoke()
                }
            }
            platformName == "shopeefood" -> {
                withContext(Dispatchers.Default) {
                    ShopeeRefreshOrderStep(viewModel).invoke()
                }
            }
            platformName == Platform.dralarel.name -> {
                viewModel.dralaRelRepository.requestOrderDetailAndPush(
                    ShopUtil.getShopId(viewModel.shopRepository),
                    0,
                    platformOrderId,
                    true
                )
            }
        }
        viewModel.resetToPreparingFilter()
    }
}
