/*
 * Sets the captured BooleanRef box to true for other holders to observe.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref.BooleanRef

class SetBooleanRefTrueLambda(private val printComplete: BooleanRef) :
    Function0<Unit> {
    override operator fun invoke() {
        printComplete.element = true
    }
}
