/*
 * Sets the customer bar's restricted flag (visibleState) to the negation of the
 * add_customer_in_sale permission check.
 */
package com.fensaren.module_crm

import app.customer.state.CustomerState
import app.utils.UserSessionStore

class LoadSaleFlag(
    private val customerHolder: CustomerState
) {
    suspend operator fun invoke() {
        customerHolder.visibleState.value = !UserSessionStore.checkPermission("add_customer_in_sale")
    }
}
