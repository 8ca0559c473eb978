package com.fensaren.data.report.model

/**
 * The answer with the summary of the shops' completed in-store orders; no screen reads its content.
 */
class InStoreCompletedOrderSummary
