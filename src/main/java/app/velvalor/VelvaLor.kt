/*
 * Converts unlinked-refund choices, reasons and card-terminal results into the strings, resource
 * ids and maps that the refund dialog and refund request use. The refund method and reason helpers
 * map between enum values, stable string keys and numeric codes. The time helpers parse and
 * reformat terminal timestamps, and they return null on bad input so callers can fall back to the
 * current time. buildSuccessDialogTips and buildRefundParams read the same four terminal result
 * kinds from a DeviceTransaction2. The dialog builder stops at the first kind it finds, while the
 * parameter builder merges every kind that is present.
 */
package app.velvalor

import com.fensaren.data.order.model.unlinked_refund.UnrelatedRefundDraftModel
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.ui.view.dialogView.unlinked_refund.VelvaLorMethod
import app.format.TimezoneDateManager

/**
 * Gives each refund method a stable key, and parseRefundMethod reverses the mapping. The
 * "credit_card" key must match the value that buildRefundParams checks in draft.refund_method.
 */
internal fun refundMethodToKey(method: VelvaLorMethod): String = when (method) {
    VelvaLorMethod.CreditCard -> "credit_card"
    VelvaLorMethod.Cash -> "cash"
}

/**
 * Returns null for a null or unknown key, so callers must handle a missing method.
 */
internal fun parseRefundMethod(value: String?): VelvaLorMethod? = when (value) {
    "credit_card" -> VelvaLorMethod.CreditCard
    "cash" -> VelvaLorMethod.Cash
    else -> null
}

/**
 * The numbers 0 to 2 follow the order of refundReasonCodes, and "other" is 3. A null or
 * unrecognised reason gives null.
 */
internal fun reasonToCode(reason: String?): Int? = when (reason) {
    "do_not_wanna_eat" -> 0
    "service_time_too_long" -> 1
    "order_wrong" -> 2
    "other" -> 3
    else -> null
}

/**
 * The order matters: a checked index selects an entry here, and any index of 3 or more is treated
 * as the free-text "other" reason.
 */
internal val refundReasonCodes = arrayOf("do_not_wanna_eat", "service_time_too_long", "order_wrong")

// Any index past the predefined reasons means a free-text "other" reason.
internal fun buildReasonPair(checkedIndex: Int, otherReason: String): Pair<String, String?> =
    if (checkedIndex >= refundReasonCodes.size) "other" to otherReason.takeIf { it.isNotBlank() }
    else refundReasonCodes[checkedIndex] to null

/**
 * Returns a string resource id for an error only when "other" is chosen and its text is blank.
 * Otherwise it returns null, which means valid. For example, index 3 with "  " gives
 * R.string.enter_other_reason, and index 1 gives null.
 */
internal fun validateOtherReason(refundMethod: VelvaLorMethod, checkedIndex: Int, otherReason: String): Int? {
    val (code, text) = buildReasonPair(checkedIndex, otherReason)
    return if (code == "other" && text.isNullOrBlank()) R.string.enter_other_reason else null
}

/**
 * Needs at least six transTime elements and ignores any beyond the sixth. It zero-pads them into a
 * 14-character digit string: the first element takes four digits and the rest take two, so an
 * element of 3 becomes "03". This matches the "yyyyMMddHHmmss" pattern that parseTransDetailsTime
 * uses.
 */
internal fun formatTransTime(trans: TransDetailsResponse): String? {
    val time = trans.transTime
    if (time.size < 6) return null
    return String.format("%04d%02d%02d%02d%02d%02d", *time.take(6).toTypedArray())
}

internal fun parseTimestamp(raw: String): Long? {
    // A blank string short-circuits to null. Otherwise the compact pattern is tried first and the
    // dashed pattern second, so either form of a terminal timestamp is accepted.
    if (raw.isBlank()) return null
    return parseTimeWithPattern(raw, "yyyyMMddHHmmss")
        ?: parseTimeWithPattern(raw, "yyyy-MM-dd HH:mm:ss")
}

/**
 * runCatching turns any parse exception into null, and a result of zero or less is also rejected.
 * Callers can therefore use ?: to fall back to the current time.
 */
internal fun parseTimeWithPattern(raw: String, pattern: String): Long? {
    return runCatching { TimezoneDateManager.stringToMillis(raw, pattern) }
        .getOrNull()
        ?.takeIf { it > 0 }
}

internal fun parseTransDetailsTime(trans: TransDetailsResponse): Long? {
    // Returns null when transTime has fewer than six parts or the composed string fails to parse.
    val raw = formatTransTime(trans) ?: return null
    return parseTimeWithPattern(raw, "yyyyMMddHHmmss")
}

// Joins the date with the HH:mm part of the time, if any.
internal fun combineDateTime(date: String?, time: String?): String? {
    // A null or blank date gives null for the whole result, so the caller falls back to a
    // formatted timestamp.
    val cleanDate = date?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // Keeps at most the first five characters of the time, so "14:30:59" becomes "14:30". A blank
    // time yields the date alone.
    val cleanTime = time?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
        if (raw.length >= 5) raw.substring(0, 5) else raw
    }
    return if (cleanTime.isNullOrEmpty()) cleanDate else "$cleanDate $cleanTime"
}

// Turns a digit string such as yyyyMMddHHmm... into "yyyy-MM-dd HH:mm".
internal fun formatCompactTime(raw: String): String? {
    // Separators are stripped first, so the compact and the dashed terminal forms give the same
    // output. Seconds and any later digits are dropped.
    val digits = raw.filter { it.isDigit() }
    // Fewer than 12 digits means year, month, day, hour and minute cannot all be read, so null
    // tells the caller to use its fallback.
    if (digits.length < 12) return null
    val year = digits.substring(0, 4)
    val month = digits.substring(4, 6)
    val day = digits.substring(6, 8)
    val hour = digits.substring(8, 10)
    val minute = digits.substring(10, 12)
    return "$year-$month-$day $hour:$minute"
}

internal fun formatTimestamp(timestamp: Long): String =
    TimezoneDateManager.formatMillis(timestamp, "yyyy-MM-dd HH:mm")

/**
 * Checks the terminal results in a fixed order: PAX SI, then transDetails, then tap-to-pay, then
 * Dejavoo. The first one present returns the model, and the final block runs only when none is
 * present.
 */
internal fun buildSuccessDialogTips(
    draft: UnrelatedRefundDraftModel,
    deviceTransaction: DeviceTransaction2
): PaymentSuccessDialogTipsModel {
    // A missing draft amount shows as 0.
    val amount = draft.refund_amount ?: 0L
    deviceTransaction.paxSiResponse()?.let { pax ->
        val createdAt = parseTimestamp(pax.transactionTime) ?: System.currentTimeMillis()
        return PaymentSuccessDialogTipsModel(
            paidAmountCents = amount,
            deviceName = "",
            cardType = pax.cardType,
            instNo = "",
            createdAt = formatCompactTime(pax.transactionTime) ?: formatTimestamp(createdAt),
            orderNo = pax.globalUid,
            promotion = false,
            payType = "",
            externalPaymentId = pax.globalUid,
            externalPaymentId2 = pax.hostReferenceNumber,
            externalPaymentId3 = pax.ecrReferenceNumber,
            paymentType = "Card",
            paymentNo = pax.cardNo,
            authCode = pax.authCode,
            edcType = pax.edcType,
            entryMethod = pax.entryMethod,
            txnTime = createdAt,
            transposId = pax.terminalID
        )
    }
    deviceTransaction.transDetails()?.let { trans ->
        val rawTransTime = formatTransTime(trans)
        // This falls back to the current time when transTime is short or unparsable, and the
        // display text then formats that same value.
        val txnTime = parseTransDetailsTime(trans) ?: System.currentTimeMillis()
        return PaymentSuccessDialogTipsModel(
            paidAmountCents = amount,
            deviceName = "",
            cardType = trans.brand.brandName,
            instNo = "",
            createdAt = rawTransTime?.let { formatCompactTime(it) } ?: formatTimestamp(txnTime),
            orderNo = trans.transTpeId,
            promotion = false,
            payType = "",
            externalPaymentId = trans.transTpeId,
            externalPaymentId2 = trans.rrn,
            externalPaymentId3 = trans.transPosId,
            paymentType = "Card",
            paymentNo = trans.cardNumber,
            authCode = trans.issuerAuthNum,
            txnTime = txnTime,
            transposId = trans.transPosId
        )
    }
    deviceTransaction.tapToPayTransaction()?.let { tap ->
        val txnTime = System.currentTimeMillis()
        val createdAt = combineDateTime(tap.date, tap.time) ?: formatTimestamp(txnTime)
        val orderNo = tap.transactionId
        // Feeds externalPaymentId2 only. The model's instNo still receives the raw invoiceNo,
        // which may be null.
        val instNo = tap.invoiceNo?.takeUnless { it.isNullOrBlank() } ?: orderNo
        // Prefers the masked PAN and uses the last four digits only when the PAN is null or blank.
        val paymentNo = tap.maskedPan.takeUnless { it.isNullOrBlank() }
            ?: tap.last4Digits
        val tipCents = tap.tipAmountMinorUnits()
        // The tapped amount takes priority over the draft amount. The tip is stored twice: as text
        // in billCode and as a number in extraAmount.
        return PaymentSuccessDialogTipsModel(
            paidAmountCents = tap.amountMinorUnits() ?: draft.refund_amount ?: 0L,
            deviceName = "",
            cardType = tap.cardType,
            instNo = tap.invoiceNo,
            createdAt = createdAt,
            orderNo = orderNo,
            promotion = false,
            payType = "",
            externalPaymentId = orderNo,
            externalPaymentId2 = instNo,
            paymentType = "Card",
            paymentNo = paymentNo,
            authCode = tap.approvalCode,
            edcType = tap.cardType,
            entryMethod = tap.transactionMode,
            txnTime = txnTime,
            rrn = tap.rrn,
            billCode = tipCents.toString(),
            extraAmount = tipCents
        )
    }
    // Every nullable Dejavoo field is turned into an empty string, and txnTime is always the
    // current time.
    deviceTransaction.deJaVooResult()?.let { dejavoo ->
        val txnTime = System.currentTimeMillis()
        return PaymentSuccessDialogTipsModel(
            paidAmountCents = amount,
            deviceName = "",
            cardType = dejavoo.cardType.orEmpty(),
            instNo = "",
            createdAt = combineDateTime(dejavoo.date, dejavoo.time) ?: formatTimestamp(txnTime),
            orderNo = dejavoo.transId.orEmpty(),
            promotion = false,
            payType = "",
            externalPaymentId = dejavoo.rrn.orEmpty(),
            externalPaymentId2 = dejavoo.transactionId.orEmpty(),
            externalPaymentId3 = dejavoo.transId.orEmpty(),
            paymentType = "Card",
            paymentNo = dejavoo.last4Digits.orEmpty(),
            authCode = dejavoo.authCode.orEmpty(),
            entryMethod = dejavoo.transactionMode.orEmpty(),
            txnTime = txnTime,
            transposId = dejavoo.transId.orEmpty(),
            rrn = dejavoo.rrn.orEmpty()
        )
    }
    // This fallback has no terminal data, so only the amount, the current time and the draft card
    // number are filled.
    val txnTime = System.currentTimeMillis()
    return PaymentSuccessDialogTipsModel(
        paidAmountCents = amount,
        deviceName = "",
        cardType = "",
        instNo = "",
        createdAt = formatTimestamp(txnTime),
        orderNo = "",
        promotion = false,
        payType = "",
        paymentNo = draft.card_no ?: "",
        txnTime = txnTime
    )
}

internal fun resolveChannel(
    refundMethod: VelvaLorMethod,
    selected: PaymentTerminalConfigModel?
): String {
    // Cash never consults the terminal, so selected can be null here.
    if (refundMethod == VelvaLorMethod.Cash) return "cash"
    // brandInfo takes priority over method and connectType. When selected is null or nothing
    // matches, the result is "ipos_pays".
    return when (selected?.brandInfo) {
        TerminalBrandInfo.ADY_PAX -> "ady"
        TerminalBrandInfo.PAX -> "payments_hub"
        else -> when {
            selected?.method == "spin" -> "ipos_pays"
            selected?.method == "tap_to_pay" -> "ipos_pays"
            selected?.method == "deeplink" -> "ipos_pays"
            selected?.connectType == "PAX" -> "payments_hub"
            selected?.connectType == "ADY" -> "ady"
            else -> "ipos_pays"
        }
    }
}

internal fun resolveTerminalMethod(selected: PaymentTerminalConfigModel?): String? {
    // PAX brand maps to "pax_si" and ADY_PAX to no method. Other brands use the configured method,
    // and a blank method becomes null.
    return when (selected?.brandInfo) {
        TerminalBrandInfo.PAX -> "pax_si"
        TerminalBrandInfo.ADY_PAX -> null
        else -> selected?.method?.takeIf { it.isNotBlank() }
    }
}

internal fun buildRefundParams(
    draft: UnrelatedRefundDraftModel,
    terminalDeviceId: String?,
    terminalPayChannelType: String?,
    cardNumberProvider: CardNumberProvider? = null,
    deviceTransaction: DeviceTransaction2? = null
): Map<String, Any>? {
    // Returns null unless the refund is by card and both a pay channel and a device id are
    // available. Callers treat null as "no card parameters".
    if (draft.refund_method != "credit_card") return null
    val payChannel = draft.pay_channel?.takeIf { it.isNotBlank() } ?: return null
    // The terminal's device id wins over the one saved on the draft, and a blank value counts as
    // missing.
    val deviceId = terminalDeviceId?.takeIf { it.isNotBlank() }
        ?: draft.device_id?.takeIf { it.isNotBlank() }
        ?: return null
    val params = mutableMapOf<String, Any>(
        "pay_channel" to payChannel,
        "device_id" to deviceId,
        "payment_form" to "Card",
        "currency" to PriceFormatter.getCurrencySymbol()
    )
    (terminalPayChannelType?.takeIf { it.isNotBlank() }
        ?: draft.pay_sub_channel?.takeIf { it.isNotBlank() })?.let { payChannelType ->
        params["pay_sub_channel"] = payChannelType
    }

    // Unlike buildSuccessDialogTips, every present result kind runs in turn, so a later block
    // overwrites keys set by an earlier one. Blank values are skipped, so a key appears only when
    // it has content.
    deviceTransaction?.paxSiResponse()?.let { pax ->
        pax.cardType?.takeIf { it.isNotBlank() }?.let { params["external_channel"] = it }
        pax.globalUid?.takeIf { it.isNotBlank() }?.let { params["external_payment_id"] = it }
        pax.hostReferenceNumber?.takeIf { it.isNotBlank() }?.let {
            params["external_payment_id2"] = it
            params["rrn"] = it
        }
        pax.ecrReferenceNumber?.takeIf { it.isNotBlank() }?.let { params["external_payment_id3"] = it }
        pax.cardNo?.takeIf { it.isNotBlank() }?.let { params["payment_no"] = it }
        pax.authCode?.takeIf { it.isNotBlank() }?.let { params["auth_code"] = it }
        pax.edcType?.takeIf { it.isNotBlank() }?.let { params["edc_type"] = it }
        pax.entryMethod?.takeIf { it.isNotBlank() }?.let { params["entry_method"] = it }
        pax.terminalID?.takeIf { it.isNotBlank() }?.let { params["terminal_id"] = it }
        // Every result block sets transaction_time. When the PAX time is missing or unparsable,
        // the current time in milliseconds is used.
        params["transaction_time"] = parseTimestamp(pax.transactionTime) ?: System.currentTimeMillis()
    }

    deviceTransaction?.transDetails()?.let { trans ->
        trans.brand.brandName?.takeIf { it.isNotBlank() }?.let { params["external_channel"] = it }
        trans.transTpeId?.takeIf { it.isNotBlank() }?.let { params["external_payment_id"] = it }
        trans.rrn?.takeIf { it.isNotBlank() }?.let {
            params["external_payment_id2"] = it
            params["rrn"] = it
        }
        trans.transPosId?.takeIf { it.isNotBlank() }?.let {
            params["external_payment_id3"] = it
            params["terminal_id"] = it
        }
        trans.cardNumber?.takeIf { it.isNotBlank() }?.let { params["payment_no"] = it }
        trans.issuerAuthNum?.takeIf { it.isNotBlank() }?.let { params["auth_code"] = it }
        // Uses the parsed transTime, or the current time when fewer than six parts exist or
        // parsing fails.
        params["transaction_time"] = parseTransDetailsTime(trans) ?: System.currentTimeMillis()
    }
    deviceTransaction?.tapToPayTransaction()?.let { tap ->
        tap.cardType?.takeIf { it.isNotBlank() }?.let {
            params["external_channel"] = it
            params["edc_type"] = it
        }
        tap.transactionId?.takeIf { it.isNotBlank() }?.let { params["external_payment_id"] = it }
        (tap.invoiceNo?.takeIf { it.isNotBlank() } ?: tap.transactionId?.takeIf { it.isNotBlank() })
            ?.let { params["external_payment_id2"] = it }
        tap.rrn?.takeIf { it.isNotBlank() }?.let { params["rrn"] = it }
        (tap.maskedPan?.takeIf { it.isNotBlank() } ?: tap.last4Digits?.takeIf { it.isNotBlank() })
            ?.let { params["payment_no"] = it }
        tap.approvalCode?.takeIf { it.isNotBlank() }?.let { params["auth_code"] = it }
        tap.transactionMode?.takeIf { it.isNotBlank() }?.let { params["entry_method"] = it }
        // Tap-to-pay and Dejavoo results carry no parsed time here, so both record the moment the
        // parameters are built.
        params["transaction_time"] = System.currentTimeMillis()
    }
    deviceTransaction?.deJaVooResult()?.let { dejavoo ->
        dejavoo.cardType?.takeIf { it.isNotBlank() }?.let { params["external_channel"] = it }
        dejavoo.rrn?.takeIf { it.isNotBlank() }?.let {
            params["external_payment_id"] = it
            params["rrn"] = it
        }
        dejavoo.transactionId?.takeIf { it.isNotBlank() }?.let { params["external_payment_id2"] = it }
        dejavoo.transId?.takeIf { it.isNotBlank() }?.let {
            params["external_payment_id3"] = it
            params["terminal_id"] = it
        }
        dejavoo.last4Digits?.takeIf { it.isNotBlank() }?.let { params["payment_no"] = it }
        dejavoo.authCode?.takeIf { it.isNotBlank() }?.let { params["auth_code"] = it }
        dejavoo.transactionMode?.takeIf { it.isNotBlank() }?.let { params["entry_method"] = it }
        params["transaction_time"] = System.currentTimeMillis()
    }

    // Falls back to the known card number when no terminal result supplied one.
    val memoryCardNo = cardNumberProvider?.cardNumber() ?: draft.card_no
    // Only fills the key when no terminal block wrote a non-blank payment_no, so terminal data
    // always takes priority.
    if ((params["payment_no"] as? String).isNullOrBlank() && !memoryCardNo.isNullOrBlank()) {
        params["payment_no"] = memoryCardNo
    }
    return params
}
