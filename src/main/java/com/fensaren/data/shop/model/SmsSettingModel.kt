/*
 * The shop's SMS (Twilio) setting: whether SMS is on, and whether receipts are sent by SMS after
 * checkout and after a refund ("on" / "off").
 */
package com.fensaren.data.shop.model

data class SmsSettingModel(
    val status: String? = null,
    val checkout_status: String? = null,
    val refund_status: String? = null,
)

fun SmsSettingModel.enableTwilioSms(): Boolean = status == "on"

fun SmsSettingModel.enableCheckoutTwilioSms(): Boolean = enableTwilioSms() && checkout_status == "on"

fun SmsSettingModel.enableRefundTwilioSms(): Boolean = enableTwilioSms() && refund_status == "on"

@JvmName("enableCheckoutTwilioSmsOf")
fun enableCheckoutTwilioSms(model: SmsSettingModel): Boolean = model.enableCheckoutTwilioSms()

@JvmName("enableRefundTwilioSmsOf")
fun enableRefundTwilioSms(model: SmsSettingModel): Boolean = model.enableRefundTwilioSms()
