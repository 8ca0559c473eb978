/*
 * Turns channel data into PaymentMethodModel with Compose state and derives labels and
 * descriptions from its enum string. Both copy functions build new mutableStateOf holders, so
 * changing a copy's is_open or name leaves the source untouched. getName, the description and
 * cannotChange all branch on the same enum values.
 */
@file:JvmName("PaymentMethodModelKt")

package com.fensaren.calrilio.main.store_manage.payment.model

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.calrilio.R
import channel.ChannelFormatter
import app.utils.ResourceHelper

fun PayChannelListModel.copyPayChannelListModel(): PaymentMethodModel =
    PaymentMethodModel(
        this.enum, this.method_enum, this.is_enum,
        mutableStateOf(this.is_open),
        mutableStateOf(this.name.orEmpty())
    )

/**
 * Reads each state's current value, so the copy starts equal yet changes independently.
 */
fun PaymentMethodModel.copyPaymentMethodModel():PaymentMethodModel =
    PaymentMethodModel(
        this.enum, this.method_enum, this.isEnum,
        mutableStateOf(this.is_open.value),
        mutableStateOf(this.name.value)
    )

/**
 * GHL channels get a card label, or the e-wallet QR label when method_enum is h2h; cash gets a
 * fixed label; others use name.
 */
fun PaymentMethodModel.getName(): String {
    if(ChannelFormatter.isGhlChannel(enum)){
        if(this.method_enum == "h2h") return ResourceHelper.getString(R.string.rennofen_e_wallet_qr)
        return ResourceHelper.getString(R.string.rennofen_credit_debit_card)
    }
    if(this.enum == "cash") {
        return ResourceHelper.getString(R.string.print_cash)
    }
    return name.value
}

fun PaymentMethodModel.getPaymentMethodDescription(): String{
    if(this.isCashPay()) return ResourceHelper.getString(R.string.payment_setting_cash_drawer)
    if(this.isGHLPay()) return ResourceHelper.getString(R.string.rennofen_integrate_ghl_payment, "GHL")
    if(this.isEzetapPay()) return ResourceHelper.getString(R.string.rennofen_integrate_ghl_payment, "Ezetap")
    return ""
}

fun PaymentMethodModel.isCashPay(): Boolean = this.enum == "cash"
fun PaymentMethodModel.isGHLPay(): Boolean = this.enum == "ghl"
fun PaymentMethodModel.isEzetapPay(): Boolean = this.enum == "ezetap"
fun PaymentMethodModel.cannotChange(): Boolean = isGHLPay() || isCashPay() || isEzetapPay()
