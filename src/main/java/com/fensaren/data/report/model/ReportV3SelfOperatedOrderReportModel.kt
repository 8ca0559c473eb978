package com.fensaren.data.report.model

/**
 * The reports of the self-operated orders, one field per report type; absent ones are skipped.
 */
data class ReportV3SelfOperatedOrderReportModel(
    val sales_overview: ReportV3SalesOverviewModel? = null,
    val completed_order_summary: InStoreCompletedOrderSummaryModel? = null,
    val completed_order_summary_v2: InStoreCompletedOrderSummaryV2Model? = null,
    val order_type_summary: ReportV3CommonSummaryModel? = null,
    val order_source_summary: ReportV3CommonSummaryModel? = null,
    val tips_report: ReportV3TipsReportModel? = null,
    val tax_report: TaxReportModel? = null,
    val payment_method_report: ReportV3CommonListModel? = null,
    val payment_card_report: ReportV3CommonListModel? = null,
    val waiter_report: ReportV3CommonListModel? = null,
    val cashier_report: ReportV3CommonListModel? = null,
    val cash_drawer_report: CashDrawerReportModel? = null,
    val special_case_report: ReportV3CommonListModel? = null,
    val category_report: AmountQuantityReportModel? = null,
    val product_report: AmountQuantityReportModel? = null,
    val extra_needing_report: AmountQuantityReportModel? = null,
    val extra_option_report: AmountQuantityReportModel? = null,
)
