/*
 * Describes one payment option at checkout, with its enums, wallet, surcharge and debit flags.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class PaymentModel(
    val paymentName: String,
    val selectAmount: MutableState<Int> = mutableStateOf(0),
    val enum: String = "",
    val method_enum: String = "",
    var isSelectAvailable: Boolean = true,
    var wallet: Long = 0,
    var dualPriceType: String = "",
    var sub_charge: String = "",
    var sub_charge_name: String = "",
    var isDebit: Boolean = false,
    val assignChannel: Boolean = false,
    val separateDebit: Boolean = false
)
