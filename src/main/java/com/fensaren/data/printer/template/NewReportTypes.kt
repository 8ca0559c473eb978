/*
 * The sections of the V3 business report that can be chosen for printing; a section's `name` is
 * the report type the server and the selection use. Declared in the order the report prints them.
 */
package com.fensaren.data.printer.template

enum class NewReportTypes {
    completed_self_operated_orders_summary,
    completed_self_operated_orders_type,
    completed_self_operated_orders_source,
    tips_report,
    self_operated_order_tax_report,
    checkout_payment_method,
    checkout_payment_card,
    staff_management_with_waiter,
    staff_management_with_cashier,
    cash_drawer_report,
    self_operated_order_special_case,
    self_operated_order_category_sale_report,
    self_operated_order_product_sale_report,
    self_operated_order_extra_needing_report,
    self_operated_order_extra_option_report,
    completed_3rd_orders_summary,
}
