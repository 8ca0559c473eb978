package com.fensaren.data.cash_box.model

/**
 * One operation record of the cash drawer, as a page of CashOperationModel lists it; no screen
 * reads its content.
 */
class CashRecordList
