package com.fensaren.module_checkout

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.online_pay.model.getPreCheckoutRecordId
import com.fensaren.module_checkout.view_model.BillViewModel
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * The checkout's view models as the program makes them: the hand-written Dagger graph built for
 * the application, one activity-retained and one view-model graph under it, and each view model
 * taken from the view-model graph's Hilt map by its class.
 */
class CheckoutGraph(app: Application) {
    private val graph: DaggerCalriLioComponent.ViewModelCImpl

    init {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
    }

    fun <T> viewModel(type: Class<T>): T {
        val provider = graph.getHiltViewModelMap()[type] as Provider<*>
        return type.cast(provider.get())
    }

    /**
     * [orderId] put in the backend stand-in's order store with one open bill of [amount], which is
     * pre-checked out as the bill's QR cell does (BillViewModel.selectQrCode): the record's id.
     */
    fun preCheckedOut(backend: BackendStandIn, shopId: String, orderId: String, amount: Long): String {
        backend.checkout.putCheckoutOrder(shopId, orderId, mapOf("id" to orderId, "status" to "UNPAID", "bill_list" to listOf(mapOf("id" to "bill-1",
            "status" to "created", "dishes_item_list" to listOf(mapOf("id" to "d-1", "quantity" to 1, "fare" to mapOf("item_sale_price" to amount)))))))
        return runBlocking { viewModel(BillViewModel::class.java).onlinePayRepository.preCheckout(mapOf("shop_id" to shopId, "order_id" to orderId,
            "bill_id" to "bill-1", "amount" to amount)) }.getOrThrow().getPreCheckoutRecordId()
    }

    companion object {
        /** Runs the main looper (and its clock) until [probe] gives a value; the IO work goes on meanwhile. */
        fun <T : Any> awaitOnMain(what: String, timeoutMs: Long = 10_000, probe: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                probe()?.let { return it }
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                Thread.sleep(5)
            }
        }
    }
}
