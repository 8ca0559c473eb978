/*
 * The payment info that applies to an order: the online one for online payment, else the offline
 * one.
 */
package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PaymentInfo
import com.fensaren.data.order.model.detail_v2.getPaymentInfo

fun OrderDetailModel.getPayment(): PaymentInfo? = payment?.getPaymentInfo()
