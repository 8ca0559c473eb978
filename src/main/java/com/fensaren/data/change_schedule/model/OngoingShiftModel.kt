package com.fensaren.data.change_schedule.model

/**
 * The answer of have_ongoing_shift/{shop_id}; no caller reads its content.
 */
class OngoingShiftModel
