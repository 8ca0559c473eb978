/*
 * One-argument callback that ignores its String and sets the shared boolean box true.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

class MarkFlagOnStringAction(private val flag: Ref.BooleanRef): Function1<String, Unit> {
        override fun invoke(it: String) {
            flag.element = true
        }
    }
