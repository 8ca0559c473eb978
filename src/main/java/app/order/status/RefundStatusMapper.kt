package app.order.status

/**
 * Maps a paid status to its refund OrderStatus, or null when it is not a refund state.
 */
fun refundStatusOf(paidStatus: String?): OrderStatus? = when (paidStatus) {
    "partially_refunded" -> OrderStatus.PartiallyRefunded
    "refunded" -> OrderStatus.Refunded
    else -> null
}
