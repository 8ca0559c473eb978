package com.fensaren.data.report.model

/**
 * The answer with the top-dish report; no screen reads its content.
 */
class TopDishReportModel
