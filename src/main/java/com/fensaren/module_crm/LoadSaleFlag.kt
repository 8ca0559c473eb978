/*
 * Sets the holder's addCustomerDisabled flag to the negation of the add_customer_in_sale
 * permission check.
 */
package com.fensaren.module_crm

import form.CustomerFormHolder
import app.utils.UserSessionStore

class LoadSaleFlag(
    private val customerHolder: CustomerFormHolder
) {
    suspend operator fun invoke() {
        customerHolder.addCustomerDisabled.value = !UserSessionStore.checkPermission("add_customer_in_sale")
    }
}
