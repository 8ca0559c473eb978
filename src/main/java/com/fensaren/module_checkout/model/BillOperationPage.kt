/*
 * Names three page values: none, checkout and bill.
 */
package com.fensaren.module_checkout.model

enum class BillOperationPage {
    none,
    checkout,
    bill,
}
