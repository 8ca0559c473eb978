/*
 * Callback that marks the shared boolean holder true whenever it is invoked.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref

class PrintShiftFlagSetterB(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
