/*
 * Which receipts print automatically on which events (conditions), and which events print labels.
 */
package com.fensaren.data.shop.model

data class ReceiptPrintSetting(
    val auto_print_conditions: List<AutoPrintCondition>? = null,
    val auto_print_conditions_v2: List<AutoPrintCondition>? = null,
    val label_auto_print_conditions: List<LabelAutoPrintCondition>? = null,
)

/**
 * One event (name, e.g. checkout) and the receipts it prints.
 */
data class AutoPrintCondition(
    val name: String? = null,
    val print_receipts: List<AutoPrintReceipt>? = null,
)

/**
 * One receipt type and whether it prints.
 */
data class AutoPrintReceipt(
    val name: String? = null,
    val is_open: Boolean? = null,
    val trigger_points: List<String>? = null,
)

/**
 * One event and whether it prints labels.
 */
data class LabelAutoPrintCondition(
    val name: String? = null,
    val is_open: Boolean? = null,
)
