@file:JvmName("UnSettledTransactionModelKt")

package com.fensaren.data.change_schedule.model

val UnSettledTransactionModel.errorInfo: String
	get() = if (this.capture_failed_err_code.isNullOrBlank() || this.capture_failed_reason.isNullOrBlank()) ""
	else "${capture_failed_err_code},${capture_failed_reason}"

val UnSettledTransactionModel.historyDeviceName: String
	get() = if (this.device_id.isNullOrBlank() || this.device_name.isNullOrBlank()) ""
	else "${this.device_id}(${this.device_name})"

/**
 * Unlike errorInfo, which needs both code and reason, this is true when either one is present.
 */
fun UnSettledTransactionModel.hasErrorInfo(): Boolean =
	!this.capture_failed_err_code.isNullOrBlank() || !capture_failed_reason.isNullOrBlank()

/** True when a bar-tab pre-authorisation is among the transactions: the batch of this version can't settle it. */
fun hasUnSupportAuthTransaction(transactions: List<UnSettledTransactionModel>): Boolean =
    transactions.any { it.is_bar_tab_pre_auth_transaction == true }
