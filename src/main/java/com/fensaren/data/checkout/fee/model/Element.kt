package com.fensaren.data.checkout.fee.model

/**
 * An additional cost as the fee v1 calculator reads it: its calculation method and its tax.
 */
data class Element(
    val method: CalMethod = CalMethod(),
    val tax: Tax? = null,
) {
    val cal_method: CalMethod
        get() = method
}
