/*
 * Turns a PaymentModel's enum and method_enum codes into display text: a localized name, a short
 * provider tag, a formatted wallet amount and dual-price flags. The constants are the code strings
 * compared against. refund_not_support_list also drives isThirdPartyPayment for
 * PaymentSelectModel.
 */
@file:JvmName("PaymentModelKt")

package com.fensaren.module_checkout.model

import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import com.fensaren.module_checkout.R

const val ady_pax_card_present_method_enum = "card_present"
const val ady_pax_enum = "ady"
const val balance_enum = "balance"
const val cash_enum = "cash"
const val ezetap_enum = "ezetap"
const val ghl_ecr_method_enum = "ecr"
const val ghl_enum = "ghl"
const val ghl_h2h_method_enum = "h2h"
const val pax_store_enum = "pax_store"
const val payments_hub_enum = "payments_hub"
const val payments_hub_pax_si_method_enum = "pax_si"
const val rm_enum = "rm"
const val spin_enum = "ipos_pays"
const val spin_method = "spin"

/**
 * Cash and balance always use localized strings. For ghl, ezetap and rm, method_enum picks the
 * label, so ghl with method h2h shows the e-wallet QR text. Any other enum falls back to the
 * model's own paymentName.
 */
fun PaymentModel.getPaymentName(): String {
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
                    // Any other method, including an empty one, is labelled as card.
                    StringResourceUtils.getString2(R.string.rennofen_credit_debit_card)
                }
            }
        }
        else ->  this.paymentName
    }
}


val refund_not_support_list = listOf(ghl_enum, ezetap_enum, rm_enum, payments_hub_enum, payments_hub_pax_si_method_enum, pax_store_enum, ady_pax_enum, ady_pax_card_present_method_enum, spin_enum, spin_method, "finix")
fun PaymentModel.isThirdPartyPayment(): Boolean{
    // A listed enum with an empty method_enum still returns false.
    return refund_not_support_list.contains(this.enum) && this.method_enum.isNotEmpty()
}

/**
 * Enums that are not listed, including cash and balance, give an empty tag.
 */
fun PaymentModel.getPaymentTag(): String {
    return when (this.enum) {
        ady_pax_card_present_method_enum, ady_pax_enum -> {
            "ADY"
        }

        pax_store_enum,payments_hub_enum,payments_hub_pax_si_method_enum -> {
            "PAX"
        }
        ezetap_enum -> {
            "Ezetap"
        }
        spin_enum -> {
            "Dejavoo"
        }
        rm_enum -> {
            "RM"
        }
        ghl_enum -> {
            "GHL"
        }
        "finix" -> {
            "WyndMe"
        }
        else -> ""
    }
}

fun PaymentModel.getPaymentWallet(): String {
    // A zero or negative wallet gives an empty string, not a formatted zero.
    return if (this.wallet > 0){
        PriceFormatter.formatWithCurrency(this.wallet)
    } else {
        ""
    }
}

/**
 * This is an exact, case-sensitive match, so an empty dualPriceType makes both isCardPrice and
 * isCashPrice false.
 */
fun PaymentModel.isCardPrice(): Boolean{
    return this.dualPriceType == "card_price"
}
fun PaymentModel.isCashPrice():Boolean{
    return this.dualPriceType == "cash_price"
}
