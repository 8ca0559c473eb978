/*
 * Sets a shared boolean flag true whenever it is invoked.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

class SetFlagTrueAction(private val flag: Ref.BooleanRef) {
    operator fun invoke() {
        flag.element = true
    }
}
