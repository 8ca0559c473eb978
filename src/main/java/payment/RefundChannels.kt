package payment

import app.pricing.PaymentChannels

/**
 * The payment channels whose card payments the app can't pay back itself: an order paid on one of
 * them is refunded with a warning first (OrderOperationViewModel.refundOrder). The app holds no
 * link to an Adyen terminal (OrderOperationViewModel.cancelAdyenTransactionOf refuses "ady").
 */
fun getRefundUnsupportedChannels(): Set<String> = PaymentChannels.ADY_ONLY_CHANNELS
