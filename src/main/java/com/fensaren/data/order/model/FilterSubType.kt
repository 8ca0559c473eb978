package com.fensaren.data.order.model

/**
 * The value an order list filter picks, grouped by its FilterType.
 */
enum class FilterSubType {
    TypeAll,
    TypeDineIn,
    TypeTakeAway,
    TypeDelivery,
    StatusAll,
    StatusPaid,
    StatusRefunded,
    StatusCancelled,
    PaymentMethodAll,
    PaymentMethodCash,
    PaymentMethodOnline,
    PayChannelSubType,
    DeliveryMethodAll,
    SelfDeliveryMethod,
    DeliverySelfPickUp,
    DeliveryMethodPlatform,
    DeliveryStatusAll,
    DeliveryStatusToAccept,
    DeliveryStatusPreparing,
    DeliveryStatusReady,
    DeliveryStatusOutOfDelivery,
    DeliveryStatusCompleted,
    DeliveryStatusCancelled,
}
