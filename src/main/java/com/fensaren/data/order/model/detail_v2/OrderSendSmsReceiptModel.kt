package com.fensaren.data.order.model.detail_v2

/**
 * 发送短信小票
 */
data class OrderSendSmsReceiptModel(
    var checkout_record_id: String = "",// 小票id
    var order_id: String = "",// 订单id
    var phone_number: String = "",// 手机号
    var shop_id: String = "",// 商户号
    var customer_name: String? = null
)
