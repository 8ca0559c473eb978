package com.fensaren.module_table.model

import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel

/**
 * A card pre-authorization that succeeded on the terminal, kept until its bar tab is created, so
 * a tab name clash can be retried under a new name without swiping the card again.
 */
data class TempDataAfterPreAuthSuccessModel(
    val preAuthResult: PaxSiPayResponseModel,
    val amount: Long,
)
