/*
 * One line of an in-store checkout report; all fields are nullable without defaults, so each must
 * be passed.
 */
package com.fensaren.data.report.model

data class InStoreCheckoutReportItemModel(
    val name: String?,
    val amount: Long?,
    val currency: String?,
    val sub_channel: String?,
    val payment_form: String?
)
