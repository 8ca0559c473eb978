package com.fensaren.data.pay.pax_si.model

/**
 * An error of a PAX ECR payment as the checkout shows it: a title and a message.
 */
data class PaxEcrPayErrorModel(
    val title: String = "",
    val message: String = "",
)
