/*
 * Holds one unsettled payment record with nullable server-supplied fields, plus locally kept retry
 * counters and error text. A display label for the payment channel is computed from the channel
 * fields.
 */
package com.fensaren.data.change_schedule.model

import app.pricing.PaymentChannels.getPayChannelLabel

data class UnSettledTransactionModel(
	var amount: Long?,
	var checkout_record_id: String?,
	var checkout_time: Long?,
	var is_settled: Boolean?,
	var payment_id: String?,
	var auth_code: String?,
	val tips: UnEnterTipsItemTipsModel?,
	//支付渠道
	val pay_channel: String?,
	val external_channel: String?,
	val payment_no: String?,
	val capture_failed_err_code: String?,
	val capture_failed_reason: String?,
	val capture_status: String?,
	val device_id: String?,
	val device_name: String?,
	val device_model: String?,
	val is_bar_tab_pre_auth_transaction: Boolean?,
	val table_num: String?,  //编号
	val pick_up_code: String?,
	// Local retry state, not serialized
	@Transient
	var timeoutRetryPostAuthTimes: Int = 0,
	@Transient
	var otherRetryPostAuthTimes: Int = 0,
	@Transient
	var errorCode: String = "",
	@Transient
	var errorMsg: String = ""
) {
	// Hub and store payments show "<external channel> <payment no>" when both are present
	val payChannelInfo: String
		get() {
			if (pay_channel == "payments_hub" || pay_channel == "pax_store") {
				// If either the external channel or the payment number is blank, hub and store
				// payments fall through to the generic label.
				if (!external_channel.isNullOrBlank() && !payment_no.isNullOrBlank()) {
					return "$external_channel $payment_no"
				}
			}
			// A null channel is looked up as an empty string, so the label lookup never receives
			// null.
			return getPayChannelLabel(pay_channel ?: "")
		}
}
