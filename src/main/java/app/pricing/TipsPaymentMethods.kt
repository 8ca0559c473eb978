package app.pricing

// ---- 小费录入的支付方式 ----

/**
 * Payment methods that the shift's tips entry leaves out of its third-party buttons and of the
 * default it picks from an order's third-party payments: cash has its own button, always shown
 * last, so each method gets exactly one button.
 */
val excludedTipsPaymentMethods: List<String> = listOf("cash")
