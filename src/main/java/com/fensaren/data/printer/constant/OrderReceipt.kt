package com.fensaren.data.printer.constant

/**
 * The receipts printed for orders; name is the receipt type the print settings and templates use.
 */
enum class OrderReceipt {
    customer_dine_in,
    customer_take_away,
    customer_delivery,
    customer_self_delivery,
    customer_self_pick_up,
    pre_checkout,
    checkout,
    refund,
    report,
    temporary_table_code,
}
