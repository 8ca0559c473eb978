/*
 * Singleton function object that creates a new PaxSiPayManager on every call.
 */
package com.fensaren.module_home.change_schedule.view_model

import calrira.pay.PaxSiPayManager

object ShiftHelperFactory : (() -> PaxSiPayManager) {
    override fun invoke(): PaxSiPayManager {
        return PaxSiPayManager()
    }
}
