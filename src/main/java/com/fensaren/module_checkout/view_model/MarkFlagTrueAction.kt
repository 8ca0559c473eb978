/*
 * Sets a shared boolean flag true each time it is invoked.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

class MarkFlagTrueAction(private val flag: Ref.BooleanRef) {
    operator fun invoke() {
        flag.element = true
    }
}
