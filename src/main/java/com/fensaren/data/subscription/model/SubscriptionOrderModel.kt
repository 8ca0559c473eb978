package com.fensaren.data.subscription.model

/**
 * The answer of payment/v1/pay (PaymentApi.createPayment), the subscription's payment order; no
 * caller reads its content.
 */
class SubscriptionOrderModel
