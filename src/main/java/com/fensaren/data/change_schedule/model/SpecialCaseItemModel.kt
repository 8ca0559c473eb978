package com.fensaren.data.change_schedule.model

/**
 * One special case (refund, cancellation, open price ...) of a shift's operation list; no caller
 * reads its content.
 */
class SpecialCaseItemModel
