/*
 * Maps raw payment status values onto four outcomes: one path reads a status string plus a yes
 * flag, the other checks the record type before reading a payment code.
 */
package com.fensaren.module_checkout.payment

internal enum class AdyenPaymentOutcome {
    SUCCEEDED,
    FAILED,
    WAITING,
    UNKNOWN;

    internal companion object {
        fun fromLegacyStatus(
            detailStatus: String?,
            detailIsYes: Boolean,
        ): AdyenPaymentOutcome = when {
            // A true detailIsYes gives SUCCEEDED even when detailStatus is "failed", because this
            // branch is tested first.
            detailStatus == "success" || detailIsYes -> SUCCEEDED
            detailStatus == "failed" -> FAILED
            else -> UNKNOWN
        }

        fun fromPaymentCode(
            paymentCode: String?,
            expectedRecord: String,
            typeCode: String?,
        ): AdyenPaymentOutcome {
            // A present typeCode that differs from expectedRecord gives UNKNOWN before the code is
            // read, while a null or blank typeCode skips the check, so ("PAID_FINISH", "A", null)
            // gives SUCCEEDED.
            if (!typeCode.isNullOrBlank() && typeCode != expectedRecord) {
                return UNKNOWN
            }
            return when (paymentCode) {
                "PAID_FINISH" -> SUCCEEDED
                "UNPAID_CLOSE",
                "PAID_FAIL",
                -> FAILED
                "WAIT_PAY" -> WAITING
                else -> UNKNOWN
            }
        }
    }
}
