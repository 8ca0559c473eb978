package com.fensaren.data.order.model

/**
 * What an order list filter filters on.
 */
enum class FilterType {
    Type,
    Status,
    Source,
    PaymentMethod,
    PayChannel,
    DeliveryMethod,
    DeliveryStatus,
}
