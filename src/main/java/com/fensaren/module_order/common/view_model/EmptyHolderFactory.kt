/*
 * Factory that builds a new PaxSiPayManager each time it is invoked.
 */
package com.fensaren.module_order.common.view_model

import calrira.pay.PaxSiPayManager

internal class EmptyHolderFactory : Function0<PaxSiPayManager> {
    override fun invoke(): PaxSiPayManager {
        return PaxSiPayManager()
    }
}
