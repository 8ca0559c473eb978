/*
 * Sends accept and reject actions for a DralaRel delivery order through the repository, then
 * refetches that order's detail and the order list that matches the caller's filter. confirmOrder
 * and rejectOrder each launch in viewModelScope. On success, both call refreshToAcceptList, and
 * confirmOrder also starts auto-printing. The UI fills selectedIndexes, selectedReasonIndex and
 * rejectDescription before calling rejectOrder, which reads them to build the request. Observers
 * are signalled through refreshed, which is set to true after a detail refetch and after a failed
 * reject.
 */
package com.fensaren.module_delivery.order_list.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.delivery.go_food.model.OutOfStockItem
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_delivery.R
import kotlinx.coroutines.launch
import veltalia.beforeUpdateOrder
import delivery.token2.DeliveryTokenStore
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

class DralaRelOperationViewModel(
    private val repository: DralaRelRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    /**
     * Within this class, isProcessing is only ever reset to false, after a successful reject.
     */
    var isProcessing by mutableStateOf(false)
    private var isBusy by mutableStateOf(false)
    val selectedIndexes = mutableStateListOf<Int>()
    val refreshed = mutableStateOf(false)
    /**
     * The position in this array is what selectedReasonIndex refers to. Its starting value of -1
     * means no reason is chosen yet.
     */
    val rejectReasonCodes = arrayOf("ITEMS_OUT_OF_STOCK", "HIGH_DEMAND", "RESTAURANT_CLOSED", "OTHERS")
    var selectedReasonIndex by mutableStateOf(-1)
    var rejectDescription by mutableStateOf("")
    var isRejectSubmitting by mutableStateOf(false)

    /**
     * Removes the index if it is already present and appends it otherwise, so toggling never adds
     * a duplicate.
     */
    fun toggleSelection(index: Int) {
        for (item in selectedIndexes) {
        }
        if (selectedIndexes.contains(index)) {
            selectedIndexes.remove(index)
        } else {
            selectedIndexes.add(index)
        }
    }

    fun isSelected(index: Int): Boolean {
        return selectedIndexes.contains(index)
    }

    // DralaRel 确认接单（简单操作，不需要表单）
    fun confirmOrder(
        orderId: String,
        filter: String,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            repository.acceptOrder(orderId).onSuccess {
                isRejectSubmitting = false
                // refreshToAcceptList suspends, so printing and onSuccess wait until the refetch
                // finishes, or until it returns early on an invalid token.
                refreshToAcceptList(orderId, filter)
                // 打印
                viewModelScope.launch {
                    val orderPrintModel = OrderPrintModel().apply {
                        this.orderId = orderId
                        orderType = "online"
                        subType = "thirdparty_sync"
                    }
                    ShopUtil.autoPrintOrder(shopRepository, "thirdparty_new_order", orderPrintModel)
                }
                onSuccess?.invoke()
            }.onFailure {
                ToastUtil.showFailure()
                onFail?.invoke()
            }
        }
    }

    /**
     * Any value other than the first three codes, including OTHERS or an unknown string, maps to
     * the "others" string resource.
     */
    fun getReasonStringRes(reason: String): Int {
        return when (reason) {
            "ITEMS_OUT_OF_STOCK" -> R.string.go_food_items_out_of_stock
            "HIGH_DEMAND" -> R.string.go_food_high_demand
            "RESTAURANT_CLOSED" -> R.string.go_food_restaurant_closed
            else -> R.string.go_food_others
        }
    }

    private suspend fun refreshToAcceptList(platformOrderId: String, source: String) {
        // Without a valid DralaRel token nothing is refetched and refreshed stays unchanged.
        if (!DeliveryTokenStore.isValid(Platform.dralarel)) return
        repository.requestOrderDetailAndPush(
            shopId = ShopUtil.getShopId(shopRepository),
            version = 0,
            orderId = platformOrderId,
            force = true
        )
        // This is set after the detail refetch and before the list refetch.
        refreshed.value = true
        // Only "to_accept" and "preparing" trigger a list refetch. Any other source refreshes just
        // the single order's detail.
        when (source) {
            "to_accept" ->
                repository.requestAndPushOrderList(
                    shopId = ShopUtil.getShopId(shopRepository),
                    orderType = OrderType.AWAITING_ACCEPTANCE
                )
            "preparing" ->
                repository.requestAndPushOrderList(
                    shopId = ShopUtil.getShopId(shopRepository),
                    orderType = OrderType.ONGOING
                )
        }
    }

    //DralaRel 拒单（需要表单提交）
    fun rejectOrder(detailModel: DeliveryOrderDetailModel, filter: String) {
        viewModelScope.launch {
            // check order status
            val isUpdate = beforeUpdateOrder(Platform.dralarel.name)
            if (isUpdate) {
                return@launch
            }
            // Guards against the default -1 and any other out-of-range value before
            // rejectReasonCodes is indexed.
            if (selectedReasonIndex < 0 || selectedReasonIndex >= rejectReasonCodes.size) {
                return@launch
            }
            //提交
            val reject = RejectRequestModel().apply {
                cancel_reason_code = rejectReasonCodes[selectedReasonIndex]
                // For out-of-stock, each selected index adds the item's id to out_of_stock_items
                // and its name to out_of_stock_variants, in selection order. For example,
                // selectedIndexes [2, 0] adds item 2 and then item 0. A missing id or name is sent
                // as an empty string.
                if (cancel_reason_code == "ITEMS_OUT_OF_STOCK") {
                    val itemList = arrayListOf<OutOfStockItem>()
                    out_of_stock_variants = arrayListOf()
                    out_of_stock_items = itemList
                    for (item in selectedIndexes) {
                        val o = detailModel.dishesItemInfo?.items?.get(item)?.id ?: ""
                        itemList.add(OutOfStockItem(o))
                        val n = detailModel.dishesItemInfo?.items?.get(item)?.name ?: ""
                        out_of_stock_variants!!.add(n)
                    }
                }
                if (cancel_reason_code == "OTHERS") {
                    // A free-text description is attached only for the OTHERS reason.
                    cancel_reason_description = rejectDescription
                }
            }
            repository.rejectOrder(detailModel.platformOrderId, reject).onSuccess {
                isRejectSubmitting = false
                isProcessing = false
                //刷新
                refreshToAcceptList(detailModel.platformOrderId, filter)
            }.onFailure {
                // On failure, refreshed is still set and a failure toast is shown, but
                // isRejectSubmitting and isProcessing keep their values.
                refreshed.value = true
                ToastUtil.showFailure()
            }
        }
    }
}
