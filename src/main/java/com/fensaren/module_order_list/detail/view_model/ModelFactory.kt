package com.fensaren.module_order_list.detail.view_model

import calrira.pay.CalriRaSiPayManager

/**
 * Each call builds a new CalriRaSiPayManager; no instance is cached or shared.
 */
object ModelFactory : () -> CalriRaSiPayManager {
    override fun invoke(): CalriRaSiPayManager = CalriRaSiPayManager()
}
