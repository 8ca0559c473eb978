package com.fensaren.data.change_schedule.model

/**
 * The sales part of an end-of-day or shift report, each amount already formatted for printing.
 */
data class GalneZaSalesSummaryModel(
    val sales_items: String? = null,
    val positive_adjustments: String? = null,
    val auto_pricing_charges: String? = null,
    val gross_sales: String? = null,
    val discounts: String? = null,
    val adjustments: String? = null,
    val net_sales: String? = null,
    val non_revenue_items: String? = null,
    val non_revenue_discounts: String? = null,
    val non_revenue_adjustments: String? = null,
    val non_revenue_temporary_charges: String? = null,
    val non_revenue_items_net: String? = null,
    val taxes: String? = null,
    val transaction_fee: String? = null,
    val service_fee: String? = null,
    val tips: String? = null,
    val gross_receipts: String? = null,
    /** The card processing cost and what is paid out after it (the report's funding rows). */
    val cc_cost: String? = null,
    val funding_amount: String? = null,
)
