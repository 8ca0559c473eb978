/*
 * Fetches the bills of one order for a Compose screen. It resolves the current shop id, requests
 * that order's bills, and replaces the observable list with the returned items, or shows the error
 * message as a toast.
 */
package com.fensaren.module_order_list.bill.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.launch
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

class BillListViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
) : ViewModel() {

    var billList: SnapshotStateList<OrderBillModel> = mutableStateListOf()
        private set
    private val loading = mutableStateOf(false)

    fun getBillListByOrderId(orderId: String?) {
        // A null order id returns before any request and leaves the current list unchanged.
        orderId ?: return
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = orderRepository.getBillListByOrderId(
                orderId = orderId,
                shopId = shopId,
            )
            // The list is emptied before the result is checked, so a failed or empty response
            // leaves no stale bills on screen.
            billList.clear()
            result.onSuccess {
                it?.items?.let { items ->
                    billList.clear()
                    billList.addAll(items.toList())
                } ?: return@onSuccess
            }.onFailure {
                ToastUtil.showTextToast(it.message ?: "")
            }
        }
    }
}
