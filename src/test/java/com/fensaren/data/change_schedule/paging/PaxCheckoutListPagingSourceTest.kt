package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shift.api.ShiftApi
import stubs.backend.BackendStandIn
import stubs.backend.BackendStandIn.Reply

/**
 * The PAX checkouts of a shift come page by page: a page is asked for by number, the source stops
 * once it holds as many as the server's total, hands each answer's shift totals on, and a server
 * error ends the load with an error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PaxCheckoutListPagingSourceTest {
    /** What the server holds: the PAX checkouts of each shift, by shift id. */
    private val checkouts = mutableMapOf<String, List<Map<String, Any>>>()
    private lateinit var api: ShiftApi

    @Before
    fun start() {
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "calrilio/merchant_operation/v1/shift/pax_checkout_statistics") { call ->
            val all = checkouts[call.param("shift_id")]
            if (all == null) {
                Reply.error(28010, "shift not found")
            } else {
                val size = call.param("page_size")!!.toInt()
                val page = call.param("page_num")!!.toInt()
                Reply.ok(
                    mapOf(
                        "items" to all.drop((page - 1) * size).take(size),
                        "total" to all.size,
                        "summary" to mapOf(
                            "sub_total" to all.sumOf { it["amount"] as Long },
                            "tips_total" to all.sumOf { it["tips_amount"] as Long },
                            "total" to all.sumOf { it["total"] as Long },
                        ),
                    )
                )
            }
        }
        api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShiftApi::class.java)
    }

    private fun source(shiftId: String, summaries: MutableList<PaxCheckoutSummaryModel?>) =
        PaxCheckoutListPagingSource(api) { summaries.add(it) }.apply {
            setRequest(DishesStatisticsRequestModel(shopId = "shop-1", shiftId = shiftId))
        }

    private fun load(source: PaxCheckoutListPagingSource, page: Int?) = runBlocking {
        source.load(LoadParams.Append(page ?: 1, 20, false))
    }

    @Test
    fun pagesUntilTheServerTotalAndReportsTheShiftTotals() {
        checkouts["shift-1"] = (1..25).map {
            mapOf<String, Any>("last4" to "%04d".format(it), "amount" to 1000L, "tips_amount" to 100L, "total" to 1100L)
        }
        val summaries = mutableListOf<PaxCheckoutSummaryModel?>()
        val source = source("shift-1", summaries)

        val first = load(source, null) as LoadResult.Page<Int, PaxCheckoutInfoModel>
        assertEquals(20, first.data.size)
        assertEquals("0001", first.data.first().last4)
        assertNull(first.prevKey)
        assertEquals(2, first.nextKey)

        val second = load(source, first.nextKey) as LoadResult.Page<Int, PaxCheckoutInfoModel>
        assertEquals(listOf("0021", "0022", "0023", "0024", "0025"), second.data.map { it.last4 })
        assertEquals(1, second.prevKey)
        assertNull(second.nextKey)

        assertEquals(2, summaries.size)
        assertEquals(PaxCheckoutSummaryModel(sub_total = 25000L, tips_total = 2500L, total = 27500L), summaries.last())
    }

    @Test
    fun aServerErrorEndsTheLoadWithAnError() {
        val summaries = mutableListOf<PaxCheckoutSummaryModel?>()
        val result = load(source("unknown-shift", summaries), null)
        assertTrue(result is LoadResult.Error)
        assertTrue(summaries.isEmpty())
    }
}
