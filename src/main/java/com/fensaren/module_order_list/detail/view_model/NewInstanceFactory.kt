/*
 * A singleton factory function that returns a new PaxSiPayManager on every invocation.
 */
package com.fensaren.module_order_list.detail.view_model

import calrira.pay.PaxSiPayManager

object NewInstanceFactory : () -> PaxSiPayManager {
    override fun invoke(): PaxSiPayManager {
        return PaxSiPayManager()
    }
}
