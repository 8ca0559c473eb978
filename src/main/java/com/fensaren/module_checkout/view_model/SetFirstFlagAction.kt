/*
 * Each call sets the held shared boolean reference to true, and nothing here resets it.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

class SetFirstFlagAction(private val flag: Ref.BooleanRef) : () -> Unit {
    
    override fun invoke() {
        flag.element = true
    }
}
