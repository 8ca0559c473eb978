/*
 * Carries a button number and input text, which default to -1 and an empty string.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxSiPayFormResponseModel(
    val buttonNumber: Int = -1,
    val inputText: String = "",
)
