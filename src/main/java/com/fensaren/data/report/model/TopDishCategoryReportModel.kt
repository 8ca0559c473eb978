package com.fensaren.data.report.model

/**
 * The answer with the top-dish category report; no screen reads its content.
 */
class TopDishCategoryReportModel
