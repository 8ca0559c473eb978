/*
 * Selects between an amount-entry mode and a cash-count mode; no other values exist.
 */
package com.fensaren.module_home.change_schedule.ui

enum class CashCountMode {
    AMOUNT_ENTER,
    CASH_COUNT
}
