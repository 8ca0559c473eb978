package com.fensaren.data.change_schedule.model

/**
 * The answer of the shift's PAX checkout statistics; no caller reads its content.
 */
class PaxCheckoutStatisticsModel
