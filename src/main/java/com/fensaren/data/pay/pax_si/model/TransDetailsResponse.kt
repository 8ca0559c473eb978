package com.fensaren.data.pay.pax_si.model

/**
 * The details of a CalriRa SI transaction. transTime holds year, month, day, hour, minute and
 * second, in that order.
 */
data class TransDetailsResponse(
    val transTpeId: String? = null,
    val transPosId: String? = null,
    val rrn: String? = null,
    val cardNumber: String? = null,
    val issuerAuthNum: String? = null,
    val brand: Brand = Brand(),
    val transTime: List<Int> = emptyList(),
) {
    data class Brand(
        val brandName: String? = null,
    )
}
