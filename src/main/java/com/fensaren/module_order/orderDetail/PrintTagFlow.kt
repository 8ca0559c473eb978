/*
 * Builds a list of sub-order ids from the view model's current order detail and passes it to a new
 * PrintTagManager. The manager is given two callbacks: a failed print opens the printer error
 * dialog, and a successful print shows the printing toast.
 */
package com.fensaren.module_order.orderDetail

import printing.PrintTagManager

internal class PrintTagFlow(
    private val singleSubOrder: Boolean,
    private val viewModel: OrderDetailViewModel
) {
    suspend operator fun invoke() {
        val subIdList = mutableListOf<String>()
        // Single mode reads the new sub-order at index orderCount. For example, with orderCount 2
        // and only two new sub-orders, getOrNull returns null and the order id is used instead.
        if (singleSubOrder) {
            // 当前子订单没有生成时，用桌号来代替
            val subId = viewModel.orderDetail.value?.newSubOrders
                ?.getOrNull(viewModel.orderCount)?.id
                ?: viewModel.orderId.value
            subIdList.add(subId)
        } else {
            // In all mode, new sub-orders come before historical ones, and a null detail or a null
            // list adds nothing.
            subIdList.addAll(viewModel.orderDetail.value?.newSubOrders?.map { it.id } ?: emptyList())
            subIdList.addAll(viewModel.orderDetail.value?.hisSubOrders?.map { it.id } ?: emptyList())
        }
        PrintTagManager(
            viewModel.orderRepository,
            viewModel.shopRepository,
            viewModel.printerRepository,
            viewModel.cloudPrinterRepository
        ).printTag(
            isPrintSingleSubOrder = singleSubOrder,
            subOrderIdList = subIdList,
            onPrintFail = ShowPrinterErrorDialogAction(viewModel),
            onPrintSuccess = ShowPrintingToastAction
        )
    }
}
