/*
 * Gives PaymentSelectModel the same display-name mapping and third-party check as PaymentModel,
 * reusing the constants and list from PaymentModelExt. JvmName keeps its Java class apart from
 * theirs.
 */
@file:JvmName("PaymentSelectModelKt")

package com.fensaren.module_checkout.model

import app.common.util.StringResourceUtils
import com.fensaren.module_checkout.R

fun PaymentSelectModel.getPaymentName(): String {
    return when(this.enum){
        cash_enum -> StringResourceUtils.getString2(R.string.print_cash)
        balance_enum -> StringResourceUtils.getString2(R.string.reload_balance)
        ghl_enum, ezetap_enum, rm_enum -> {
            when(this.method_enum){
                ghl_h2h_method_enum, "quick_pay" -> {
                    StringResourceUtils.getString2(R.string.rennofen_e_wallet_qr)
                }
                "terminal_wallet" -> {
                    "Duitnow"
                }
                else -> {
                    StringResourceUtils.getString2(R.string.rennofen_credit_debit_card)
                }
            }
        }
        else ->  this.paymentName
    }
}

fun PaymentSelectModel.isThirdPartyPayment(): Boolean{
    // An option built with the default empty method_enum is never third-party, whatever its enum.
    return refund_not_support_list.contains(this.enum) && this.method_enum.isNotEmpty()
}
