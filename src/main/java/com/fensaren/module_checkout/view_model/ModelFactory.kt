package com.fensaren.module_checkout.view_model

import calrira.pay.CalriRaSiPayManager

/**
 * Every call builds a new CalriRaSiPayManager; no instance is cached or shared.
 */
object ModelFactory : () -> CalriRaSiPayManager {
    override fun invoke(): CalriRaSiPayManager {
        return CalriRaSiPayManager()
    }
}
