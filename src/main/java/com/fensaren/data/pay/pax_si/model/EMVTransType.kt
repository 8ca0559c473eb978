package com.fensaren.data.pay.pax_si.model

/**
 * The EMV transaction type of a CalriRa SI transaction.
 */
enum class EMVTransType {
    TRANS_REGULAR_SALE,
}
