/*
 * Callback taking a string, ignoring it, and setting the shared flag true.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

class MarkFlagOnStringAction(private val flag: Ref.BooleanRef) : (String) -> Unit {
    override operator fun invoke(it: String) {
        flag.element = true
    }
}
