package com.fensaren.data.change_schedule.model

/**
 * The answer of the shift's PAX checkout statistics: one page of the PAX card checkouts
 * ([items], [total] over all pages) and the shift's PAX totals ([summary]).
 */
data class PaxCheckoutStatisticsModel(
    var summary: PaxCheckoutSummaryModel? = null,
    var items: List<PaxCheckoutInfoModel>? = null,
    var total: Int? = null,
)
