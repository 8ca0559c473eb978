/*
 * A shared zero-argument callback whose invocation has no effect.
 */
package com.fensaren.module_crm.dialog

object EmptyAction : Function0<Unit> {
    override fun invoke() {
    }
}
