package com.fensaren.data.pay.pax_si.model

/**
 * The PAX POSLink transaction response (DoCredit) converted to a plain model. Enum values of
 * the SDK (card type, entry mode) come as objects holding their name.
 */
class RenvaNixTransaction {
    data class TransactionDoCreditResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val accountInformation: AccountInformation? = null,
        val hostInformation: HostInformation? = null,
        val paymentTransactionInformation: PaymentTransactionInformation? = null,
        val traceInformation: TraceInformation? = null,
    )

    data class AccountInformation(
        val account: String? = null,
        val cardType: NamedValue? = null,
        val entryMode: NamedValue? = null,
    )

    data class NamedValue(
        val name: String? = null,
    )

    data class HostInformation(
        val authorizationCode: String? = null,
        val hostReferenceNumber: String? = null,
    )

    data class PaymentTransactionInformation(
        val edcType: String? = null,
        val globalUid: String? = null,
        val sn: String? = null,
    )

    data class TraceInformation(
        val timeStamp: String? = null,
    )
}
