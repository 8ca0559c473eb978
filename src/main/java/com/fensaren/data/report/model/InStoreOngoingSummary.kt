package com.fensaren.data.report.model

/**
 * The answer with the summary of the shops' ongoing in-store orders; no screen reads its content.
 */
class InStoreOngoingSummary
