/*
 * Extension functions on an optional result model, all tolerating a null receiver: one decides
 * whether the transaction is approved, and the others turn its amount strings into minor units
 * through PriceFormatter.
 */
@file:JvmName("DeJaVooResultModelKt")

package com.fensaren.data.pay.dejavoo.model

import app.common.util.PriceFormatter

/**
 * Approved when respCode is exactly "00"; otherwise it falls back to a case-insensitive status
 * match, so "APPROVED" also counts.
 */
fun DeJaVooResultModel?.isApprovedTransaction(): Boolean {
    val r = this ?: return false
    val rc = r.respCode
    if (rc == "00") return true
    return r.status.equals("Approved", ignoreCase = true)
}

/**
 * Prioridad: [DeJaVooResultModel.totalAmount] y, si falta o está vacío, [DeJaVooResultModel.amountPaid].
 * Convertido a centavos (x100); null si no hay monto o no se puede convertir.
 */
fun DeJaVooResultModel?.amountMinorUnits(): Long? {
    val r = this ?: return null
    // A blank totalAmount counts as missing, so amountPaid is tried next.
    val raw = r.totalAmount?.takeIf { it.isNotBlank() } ?: r.amountPaid?.takeIf { it.isNotBlank() } ?: return null
    // Any commas left after normalize are stripped before conversion.
    val n = PriceFormatter.normalize(raw).replace(",", "").trim()
    if (n.isBlank()) return null
    return runCatching { PriceFormatter.toMinorUnits(n, 100.0) }.getOrNull()
}

/**
 * Propina convertida a centavos (x100); 0 si falta, está vacía o no se puede convertir.
 */
fun DeJaVooResultModel?.tipAmountMinorUnits(): Long {
    val r = this ?: return 0L
    val raw = r.tipAmount?.takeIf { it.isNotBlank() } ?: return 0L
    val n = PriceFormatter.normalize(raw).replace(",", "").trim()
    if (n.isBlank()) return 0L
    // Unlike amountMinorUnits, a failed conversion yields 0 instead of null.
    return runCatching { PriceFormatter.toMinorUnits(n, 100.0) }.getOrElse { 0L }
}
