package endofday.report

import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayLabel
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayValueTone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The cash drawer part of a shift's end-of-day report: expected cash is the starting cash plus
 * cash payments, cash refunds, pay-ins and pay-outs as the server stores them (summed over the
 * records when the summary lacks them); the counted cash then shows as Over or Short, and not at
 * all when it matches; without the pay-in page the expected cash is unknown.
 */
class EndOfDayReportBuilderTest {
    private fun page(summary: Map<String, Any>? = null, records: List<Map<String, Any>>? = null) =
        EndOfDayReportPageModel(summary = summary, records = records)

    private val pages = mapOf(
        "page_order_cash_trans_summary" to page(summary = mapOf("cash_payments" to 5000, "cash_refunds" to -500)),
        // Two pay-in records and one pay-out record, no summary: the records are summed.
        "page_order_pay_in_summary" to page(records = listOf(
            mapOf("pay_in" to 2000), mapOf("pay_in" to "1000"), mapOf("pay_out" to -1500),
        )),
    )

    private fun cashDrawer(endCash: Long) = EndOfDayReportBuilder.buildReport(
        galneZa = null,
        pages = pages,
        moneyFormatter = { it.toString() },
        currencySymbol = "$",
        startCash = 10000L,
        endCash = endCash,
    ).sections.single { it.label == EndOfDayLabel.CashDrawer }.items

    @Test
    fun expectedCashAndOverShort() {
        assertEquals(16000L, EndOfDayReportBuilder.computeExpectedCash(pages, 10000L))

        val short = cashDrawer(endCash = 15800L).single { it.label == EndOfDayLabel.Short }
        assertEquals(listOf(-200.0), short.values)
        assertEquals(EndOfDayValueTone.Negative, short.valueTone)

        val over = cashDrawer(endCash = 16100L).single { it.label == EndOfDayLabel.Over }
        assertEquals(EndOfDayValueTone.Positive, over.valueTone)

        assertNull(cashDrawer(endCash = 16000L).firstOrNull { it.label == EndOfDayLabel.Over || it.label == EndOfDayLabel.Short })

        // The pay-in page is missing: the expected cash is not known, rather than counted as zero.
        assertNull(EndOfDayReportBuilder.computeExpectedCash(pages - "page_order_pay_in_summary", 10000L))
    }
}
