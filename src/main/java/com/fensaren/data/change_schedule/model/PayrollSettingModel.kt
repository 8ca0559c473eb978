package com.fensaren.data.change_schedule.model

/**
 * The shop's payroll setting for attendance; no screen reads its content.
 */
class PayrollSettingModel
