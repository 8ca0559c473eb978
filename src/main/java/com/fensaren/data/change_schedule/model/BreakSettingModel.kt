package com.fensaren.data.change_schedule.model

/**
 * The shop's break setting for attendance; no screen reads its content.
 */
class BreakSettingModel
