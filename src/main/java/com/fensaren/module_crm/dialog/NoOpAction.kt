/*
 * A singleton zero-argument callback that does nothing when invoked.
 */
package com.fensaren.module_crm.dialog

object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
