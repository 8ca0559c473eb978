/*
 * Adapts the view model's scan start into a no-argument callback.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.module_crm.CRMViewModel

class StartScanAction(
    private val model: CRMViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.startScan()
    }
}
