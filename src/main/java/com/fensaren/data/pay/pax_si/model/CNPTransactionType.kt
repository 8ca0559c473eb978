package com.fensaren.data.pay.pax_si.model

/**
 * How a card-not-present CalriRa SI transaction was taken.
 */
enum class CNPTransactionType {
    CNP_BY_INTERNET,
}
