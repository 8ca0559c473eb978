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

/**
 * The PAX checkouts of a shift come page by page: a page is asked for by number, the source stops
 * once it holds as many as the server's total, hands each answer's shift totals on, and a server
 * error ends the load with an error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class PaxCheckoutListPagingSourceTest {
    private lateinit var backend: BackendStandIn
    private lateinit var api: ShiftApi

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        backend.putShopSetting("shop-1", "operate_setting", mapOf("shift_feature_status" to "activated"))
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
        // What the server holds: the shift's PAX card checkouts, each tipped on the terminal, and a
        // card payment of another terminal.
        val shift = backend.shifts.startShift("shop-1", null, 0L).id
        (1..25).forEach {
            backend.shifts.addCardTransaction("shop-1", mapOf("third_party_platform" to "pax", "last4" to "%04d".format(it),
                "amount" to 1000L, "tips" to mapOf("amount" to 100L)))
        }
        backend.shifts.addCardTransaction("shop-1", mapOf("third_party_platform" to "dejavoo", "amount" to 700L))
        val summaries = mutableListOf<PaxCheckoutSummaryModel?>()
        val source = source(shift, summaries)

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
