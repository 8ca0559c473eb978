package com.fensaren.data.pay.pax_si.model

/**
 * A card-present sale on the CalriRa SI terminal. amount is in minor units, currency the ISO
 * 4217 number.
 */
data class PerformTransactionDetails(
    val nTimeout: Int,
    val transPOSID: String,
    val transTPEID: String,
    val amount: Int,
    val currency: Int,
    val EMVTransType: EMVTransType,
    val nPayments: Double,
    val creditTerms: CreditTerms,
    val transPrint: Boolean,
    val manualEntry: Boolean,
    val CNPGroup: String,
    val forceOnline: Boolean,
    val cardReadTimeout: Int,
    val isPreAuth: Boolean,
)
