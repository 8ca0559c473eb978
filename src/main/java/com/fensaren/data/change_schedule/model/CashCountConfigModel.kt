package com.fensaren.data.change_schedule.model

/**
 * The shop's cash count setting that the shift API answers; no caller reads its content.
 */
class CashCountConfigModel
