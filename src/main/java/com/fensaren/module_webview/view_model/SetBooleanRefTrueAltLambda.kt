/*
 * Marks the shared BooleanRef true, visible to anyone holding that same ref.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref.BooleanRef

class SetBooleanRefTrueAltLambda(private val printComplete: BooleanRef) :
    Function0<Unit> {
    override operator fun invoke() {
        printComplete.element = true
    }
}
