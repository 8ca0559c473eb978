/*
 * One pay channel of the shop (cash, card, a terminal brand…): whether it is open, its surcharge
 * and how a card terminal splits credit and debit.
 */
package com.fensaren.data.shop.model

data class PayChannelListModel(
    var id: String? = null,
    var enum: String? = null,
    var method_enum: String? = null,
    var is_enum: Boolean? = null,
    var is_open: Boolean = false,
    var name: String? = null,
    // The channel's icon or payment code image (Base64), shown by the DeJaVoo settlement list.
    var icon: String? = null,
    var sub_charge: PayChannelSubChargeModel? = null,
    var combined_credit_debit: Boolean? = null,
    var separate_credit_debit: Boolean? = null,
    var separate_credit: Boolean? = null,
    var separate_debit: Boolean? = null,
    // The debit half when a Dejavoo channel is split into credit and debit; local state, not sent.
    @Transient
    var isDebit: Boolean = false,
    var assignChannel: Boolean = false,
)

fun isDeJaVooPay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "dejavoo"

fun isWyndMePay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "wyndme"

fun isGiftCardPay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "gift_card"

fun isDimeCredit(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "dime_credit"

@JvmName("isDimeCreditChannel")
fun PayChannelListModel.isDimeCredit(): Boolean = isDimeCredit(this)

fun isWalLeePay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "wallee"

fun isStripePay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "stripe"

fun isSunbayPay(payChannel: PayChannelListModel?): Boolean = payChannel?.enum == "sunbay"

@JvmName("isDeJaVooPayChannel")
fun PayChannelListModel?.isDeJaVooPay(): Boolean = isDeJaVooPay(this)

@JvmName("isWyndMePayChannel")
fun PayChannelListModel?.isWyndMePay(): Boolean = isWyndMePay(this)
