package com.fensaren.data.change_schedule.model

/**
 * The answer of the third-party settle record list; no caller reads its content.
 */
class ServerSettleRecordModel
