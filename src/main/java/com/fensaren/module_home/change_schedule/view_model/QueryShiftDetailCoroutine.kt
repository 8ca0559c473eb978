/*
 * Reloads settlement data for the shift view. It first clears the sold dishes and settlement
 * state, then fetches via FetchGalneZaCoroutine, with the submitting flag set around the whole
 * sequence.
 */
package com.fensaren.module_home.change_schedule.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 加载轮班信息。
 */
class QueryShiftDetailCoroutine(private val model: ShiftViewModel) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        model.setSubmitting(true)
        model.getSoldDishes().clear()
        model.getSettlementState().value = null
        val fetchSettlement = coroutineScope.async {
            FetchGalneZaCoroutine(model)()
        }
        // The async job is awaited at once, so the fetch effectively runs in sequence here.
        val settlementResult = fetchSettlement.await()
        // A failed result or a null value leaves the settlement state null and skips
        // analyzeDishData.
        settlementResult.onSuccess {
            it?.let {
                model.getSettlementState().value = it
                model.analyzeDishData()
            }
        }
        model.setSubmitting(false)
    }
}
