/*
 * Each call creates a new PaxSiPayManager; nothing is cached.
 */
package com.fensaren.module_checkout.view_model

import calrira.pay.PaxSiPayManager

object PaxSiPayManagerFactory : () -> PaxSiPayManager {
    override fun invoke(): PaxSiPayManager {
        return PaxSiPayManager()
    }
}
