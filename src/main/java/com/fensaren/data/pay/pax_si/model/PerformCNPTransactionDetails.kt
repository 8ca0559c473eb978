package com.fensaren.data.pay.pax_si.model

/**
 * A card-not-present sale on the CalriRa SI terminal with the card's number, expiry date and
 * CVV2. amount is in minor units, currency the ISO 4217 number.
 */
data class PerformCNPTransactionDetails(
    val CNPTransType: CNPTransactionType,
    val CNPTransPAN: String,
    val CNPTranExpDate: String,
    val CNPTransCVV2: String,
    val transPOSID: String,
    val transTPEID: String,
    val amount: Int,
    val currency: Int,
    val EMVTransType: EMVTransType,
    val nPayments: Double,
    val creditTerms: CreditTerms,
    val CNPGroup: String,
    val forceOnline: Boolean,
    val cardReadTimeout: Int,
    val isPreAuth: Boolean,
)
