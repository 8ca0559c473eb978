/*
 * Backs an order detail screen by holding Compose state for the loaded order, loading a table
 * code, printing receipts and turning the order into a status label. printOrder first prints
 * locally through LocalPrintHelper and then always asks printRepository for a cloud print. It
 * combines both outcomes to show either an error dialog or a "printing" toast. Sub-order printing
 * relies on selectedSubOrderIndex() pointing into newSubOrders of the current detail.
 * getOrderStatusText reads orderDetail and the shop's status-flow setting, then resolves the
 * status through a mode-specific strategy.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.shop.model.OrderStatusFlowSettingModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import detail.DetailActionHolder
import detail.DetailStateHolder
import kotlinx.coroutines.launch
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import orderstatus.toDisplayText
import printing.LocalPrintHelper
import app.common.util.ToastUtil

class OrderDetailViewModel : OrderBaseViewModel() {
    var selectedPosition: Int?
    var pendingAction: (() -> Unit)?
    var orderDetail: MutableState<OrderDetailModel?>
    val orderItems: SnapshotStateList<Any>
    val selectedItems: SnapshotStateList<Any>
    val dialogState: MutableState<Any?>
    val loadingState: MutableState<Any?>
    val messageState: MutableState<Any?>
    val detailStateHolder: DetailStateHolder
    val detailActionHolder: DetailActionHolder
    var expandState: MutableState<Any?>
    var editState: MutableState<Any?>
    var tableId: String
    val summaryState: MutableState<Any?>
    val panelState: MutableState<Any?>
    val sheetState: MutableState<Any?>

    /**
     * Does nothing when tableId is empty. Otherwise it clears tableCodeState before fetching so an
     * old code is not shown, and writes only on success, so a failed fetch leaves it null.
     */
    fun loadTableCode() {
        if (tableId.length > 0) {
            viewModelScope.launch {
                tableCodeState().value = null
                val result = tableRepository.getTableCode(tableId)
                result.onSuccess { tableCodeState().value = it }
            }
        }
    }

    /**
     * isSubOrder picks the order that is printed locally and, unless the service mode is e_menu,
     * the cloud print scope.
     */
    fun printOrder(isSubOrder: Boolean) {
        viewModelScope.launch {
            // Print scope: whole e-menu order, the selected sub-order or the parent order
            val printScope = if (ShopUtil.getServiceType(shopRepository) == "e_menu") {
                "origin"
            } else if (isSubOrder) {
                "sub"
            } else {
                "parent"
            }
            // With 2 sub-orders and index 2, 2 - 1 < 2 holds, so the coroutine returns before any
            // local or cloud print. A null list counts as 0. A null id on the chosen sub-order
            // falls back to orderIdState.
            val targetOrderId = if (printScope == "sub") {
                val subOrderCount = orderDetailState().value?.newSubOrders?.size ?: 0
                if (subOrderCount - 1 < selectedSubOrderIndex()) {
                    return@launch
                }
                orderDetailState().value?.newSubOrders?.getOrNull(selectedSubOrderIndex())?.id
                    ?: orderIdState().value
            } else {
                orderIdState().value
            }
            // These flags are set by the LocalPrintHelper callbacks and read only after the cloud
            // result arrives.
            var noLocalPrinter = false
            var localPrintFailed = false
            val detail = orderDetailState().value
            // With no detail loaded there is no local print, both flags stay false, and only the
            // cloud result decides the outcome.
            if (detail != null) {
                if (!isSubOrder) {
                    val printScene = LocalPrintHelper.getPrintScene(detail.orderType)
                    val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                    LocalPrintHelper.print(
                        printScene,
                        printers,
                        onNoPrinter = { noLocalPrinter = true },
                        onPrintFailed = { localPrintFailed = true },
                        printContent = { printer -> printOrderDetail(printer, detail) }
                    )
                } else {
                    // An out-of-range index skips local printing and leaves both flags false.
                    val subOrder = detail.newSubOrders?.getOrNull(selectedSubOrderIndex())
                    if (subOrder != null) {
                        val printScene = LocalPrintHelper.getPrintScene(detail.orderType)
                        val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                        LocalPrintHelper.print(
                            printScene,
                            printers,
                            onNoPrinter = { noLocalPrinter = true },
                            onPrintFailed = { localPrintFailed = true },
                            printContent = { printer ->
                                if (!printSubOrder(printer, subOrder, detail)) {
                                    // A false return from printSubOrder counts as a local failure,
                                    // just like onPrintFailed.
                                    localPrintFailed = true
                                }
                            }
                        )
                    }
                }
            }
            // The cloud print is requested even after a local success. It sends both the parent
            // order id and the target id.
            val resultCode = printRepository.printReceipt(
                ShopUtil.getShopId(shopRepository),
                orderIdState().value,
                targetOrderId,
                scope = printScope,
                receiptTypes = listOf("customer")
            )
            val printSucceeded = resultCode == 0
            val noCloudPrinter = resultCode == 15006
            val cloudPrinterOffline = resultCode == 27005
            // For example, with no local printer and resultCode 27005 the error dialog opens.
            if (noLocalPrinter && (cloudPrinterOffline || noCloudPrinter)) {
                printerErrorDialogState().value = true
            } else if (!noLocalPrinter && (localPrintFailed || noCloudPrinter) && !printSucceeded) {
                printerErrorDialogState().value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
        }
    }

    /**
     * Returns an empty string when no order is loaded.
     */
    fun getOrderStatusText(): String {
        val result = orderDetail.value ?: return ""

        val mode: OrderStatusFlowSettingModel? = ShopUtil.getOrderStatusFlowSetting()
        // Falls back to SIMPLE when there is no flow setting or getOrderMode yields null.
        val finalMode = mode?.let { ShopUtil.getOrderMode(it, result.orderType) } ?: OrderMode.SIMPLE
        val orderModel = result.toOrderModel()
        val factory = OrderStrategyFactory
        val strategy = factory.strategyFor(finalMode)
        val status = strategy.resolveOrderStatus(orderModel)
        val orderStatus = when (status) {
            OrderStatus.Making -> {
                StringUtils.getString(R.string.order_making)
            }
            // Both statuses share the awaiting-delivery label.
            OrderStatus.ProductionComplete, OrderStatus.AwaitingPickup -> {
                StringUtils.getString(R.string.delivery_order_awaiting_delivery)
            }
            OrderStatus.Delivering -> {
                StringUtils.getString(R.string.order_delivering)
            }
            else -> {
                // A fulfilled fulfillment status overrides the strategy's own text with the
                // delivered label.
                if (orderModel.fulfillmentStatus == "fulfilled") {
                    StringUtils.getString(R.string.delivery_order_delivered)
                } else {
                    status.toDisplayText()
                }
            }
        }
        return orderStatus
    }
}
