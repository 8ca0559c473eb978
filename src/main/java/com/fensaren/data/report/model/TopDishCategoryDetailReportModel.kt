package com.fensaren.data.report.model

/**
 * The answer with a top-dish category's detail report; no screen reads its content.
 */
class TopDishCategoryDetailReportModel
