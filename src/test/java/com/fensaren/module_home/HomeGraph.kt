package com.fensaren.module_home

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.fensaren.calrilio.DaggerCalriLioComponent
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Duration
import javax.inject.Provider
import org.robolectric.Shadows.shadowOf
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * The home's view models as the program makes them (the hand-written Dagger graph built for the
 * application, one activity-retained and one view-model graph under it, the view model taken from
 * the Hilt map by its class), and a staff member signed in to a shop the stand-in holds.
 */
object HomeGraph {
    lateinit var graph: DaggerCalriLioComponent.ViewModelCImpl

    fun <T> viewModel(app: Application, type: Class<T>): T {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        val provider = graph.getHiltViewModelMap()[type] as Provider<*>
        return type.cast(provider.get())
    }

    /**
     * The shop the app works in (as login leaves it in ShopUtil) and a staff member of it signed
     * in: the token the server issued is where the app's requests take it from.
     */
    fun signIn(app: Application, backend: BackendStandIn, shop: ShopModelItem, nickname: String): BackendStandIn.Staff {
        val staff = backend.addStaffPin(shop.shopId!!, "1357", nickname, "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = shop
        return staff
    }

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
