package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.detail_v2.DishesItem
import printing.ReceiptPrinter

internal suspend fun printKitchenReceiptContinuation(
    isNew: Boolean,
    viewModel: OrderDetailViewModel,
    dishes: List<DishesItem>
) {
    // Null entries are dropped before they reach the printer.
    val subOrderIds = mutableListOf<String?>()
    val detail = viewModel.orderDetail.value

    // A new order prints one sub-order, the one at orderCount. If that index is missing, the table
    // number is used instead.
    if (isNew) {
        // Only the current new sub-order

        subOrderIds.add(
            detail?.newSubOrders?.getOrNull(viewModel.orderCount)?.id ?: viewModel.orderId.value
        )
    } else {
        // All new sub-orders, then all historical sub-orders

        val newSubOrderIds = detail?.newSubOrders?.map { it.id } ?: listOf()
        subOrderIds.addAll(newSubOrderIds)

        val hisSubOrderIds = detail?.hisSubOrders?.map { it.id } ?: listOf()
        subOrderIds.addAll(hisSubOrderIds)
    }

    val printer = ReceiptPrinter(
        viewModel.orderRepository,
        viewModel.shopRepository,
        viewModel.printerRepository,
        viewModel.cloudPrinterRepository
    )
    // Only each dish's spuId is sent. A null detail gives an empty orderId. A failed print opens
    // the printer error dialog; a sent one shows the "printing" toast.
    printer.printSubKitchenOrders(
        isPrintSingleSubOrder = isNew,
        parentOrderId = detail?.orderId ?: "",
        subOrderIdList = subOrderIds.filterNotNull(),
        printSpuIds = dishes.map { it.spuId },
        onPrintFail = SetPrintingFlagAction(viewModel),
        onPrintSuccess = ShowPrintingToastAction
    )
}
