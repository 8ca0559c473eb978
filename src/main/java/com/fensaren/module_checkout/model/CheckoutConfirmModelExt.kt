/*
 * Derives checkout amounts from the calculator amount and the points, tip and commission fields,
 * and applies a new tip to a deep copy.
 */
@file:JvmName("CheckoutConfirmModelKt")

package com.fensaren.module_checkout.model

import com.fensaren.module_common.calculator.model.deepCopy

fun CheckoutConfirmModel.deepCopy(): CheckoutConfirmModel {
    return CheckoutConfirmModel(
        calculatorOutputModel = this.calculatorOutputModel.deepCopy(),
        paymentName = this.paymentName,
        tips = this.tips,
        tipsRatio = this.tipsRatio,
        isNoTipSelected = this.isNoTipSelected,
        commissionFee = this.commissionFee,
        commissionFeeName = this.commissionFeeName,
        exemptedCommissionFee = this.exemptedCommissionFee,
        changeOrUnpaid = this.changeOrUnpaid,
        pointsPayment = this.pointsPayment
    )
}

val CheckoutConfirmModel.inputAmount: Long
    get() {
        // Points are added and then subtracted, so this equals totalAmount minus tips and
        // commissionFee; e.g. amount 1000 with tips 100 and fee 20 gives 880.
        return this.totalAmountWithAllPaymentMethod - this.tips - this.commissionFee - this.pointsPayment
    }

val CheckoutConfirmModel.totalAmount: Long
    get() {
        return this.calculatorOutputModel.getAmount()
    }

val CheckoutConfirmModel.totalAmountWithAllPaymentMethod: Long
    get() {
        return this.totalAmount + this.pointsPayment
    }

val CheckoutConfirmModel.totalAmountWithoutTips: Long
    get() {
        return this.totalAmountWithAllPaymentMethod - this.tips - this.pointsPayment
    }

fun CheckoutConfirmModel.setNewTipsAmount(
    tipAmount: Long,
    tipsValue: String
): CheckoutConfirmModel {
    // Works on a copy, so the receiver and its calculator model stay unchanged.
    val newCheckoutModel = this.deepCopy()
    //计算base of tips
    val baseValueForTips = newCheckoutModel.totalAmountWithoutTips

    newCheckoutModel.tips = tipAmount
    newCheckoutModel.tipsRatio = tipsValue
    newCheckoutModel.calculatorOutputModel.calculatorValue.value =
        (baseValueForTips + tipAmount).toString()
    return newCheckoutModel
}
