/*
 * Lists two cash count modes, amount entry and cash counting, as a plain enum.
 */
package com.fensaren.module_home.change_schedule.ui.component

/**
 * Cash count mode enum
 */
enum class CashCountMode {
    AMOUNT_ENTER,

    CASH_COUNT
}
