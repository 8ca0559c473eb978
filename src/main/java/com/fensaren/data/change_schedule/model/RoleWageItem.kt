package com.fensaren.data.change_schedule.model

/**
 * The wage of one role; no screen reads its content.
 */
class RoleWageItem
