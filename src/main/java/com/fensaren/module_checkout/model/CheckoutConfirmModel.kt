/*
 * Carries the state of a checkout confirmation: calculator result, payment name, tips, commission
 * fee, change and points payment.
 */
package com.fensaren.module_checkout.model

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * The tip fields are var so that setNewTipsAmount can change them on a deep copy.
 */
data class CheckoutConfirmModel(
    val calculatorOutputModel: CalculatorOutputModel,
    val paymentName: String = "",
    var tips: Long = 0,
    var tipsRatio: String = "",
    var isNoTipSelected: Boolean = false,
    val commissionFee: Long = 0,
    val commissionFeeName: String = "",
    val exemptedCommissionFee: Long = 0,
    val changeOrUnpaid: Long = 0,
    val pointsPayment: Long = 0,
)
