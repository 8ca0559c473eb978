package com.fensaren.data.change_schedule.model

/**
 * Whether cash is counted (by denomination) when a shift ends; no screen reads its content.
 */
class CashCounting
