package com.fensaren.data.report.model

/**
 * A column of an end-of-day report page; no screen reads its content.
 */
class EndOfDayReportFieldModel
