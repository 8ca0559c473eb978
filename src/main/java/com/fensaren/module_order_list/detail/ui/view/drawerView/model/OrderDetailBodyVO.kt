/*
 * Holds everything the order-detail drawer shows for one order. orderId is always set. Each of the
 * other sections defaults to null so the drawer can leave it out: products, bills, customer,
 * refund, invoice and cancellation.
 */
package com.fensaren.module_order_list.detail.ui.view.drawerView.model

import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.CancelInfoVO
import com.fensaren.module_order_list.common.model.OrderCustomerVO
import com.fensaren.module_order_list.common.model.OrderInvoiceInfoVO
import com.fensaren.module_order_list.common.model.OrderProductInfoVO
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO

data class OrderDetailBodyVO(
    val orderId: String,
    val productInfo: List<OrderProductInfoVO>? = null,
    val billInfo: List<BillInfoVO>? = null,
    val customerInfo: OrderCustomerVO? = null,
    val refundInfoVO: OrderRefundInfoVO? = null,
    val invoiceInfo: OrderInvoiceInfoVO? = null,
    val cancelInfo: CancelInfoVO? = null
)
