package com.fensaren.data.change_schedule.model

/**
 * The tips of an unsettled transaction; no screen reads its content.
 */
class UnEnterTipsItemTipsModel
