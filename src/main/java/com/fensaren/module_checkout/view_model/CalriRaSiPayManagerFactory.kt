package com.fensaren.module_checkout.view_model

import calrira.pay.CalriRaSiPayManager

/**
 * Every call builds a new CalriRaSiPayManager; no instance is cached or shared.
 */
object CalriRaSiPayManagerFactory : () -> CalriRaSiPayManager {
    override fun invoke(): CalriRaSiPayManager {
        return CalriRaSiPayManager()
    }
}
