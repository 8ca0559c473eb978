package com.fensaren.module_crm

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.fensaren.calrilio.DaggerCalriLioComponent
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Duration
import javax.inject.Provider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The CRM view models as the program makes them: the hand-written Dagger graph built for the
 * application, one activity-retained and one view-model graph under it, and the view model taken
 * from the view-model graph's Hilt map by its class.
 */
object CrmGraph {

    fun <T> viewModel(app: Application, type: Class<T>): T {
        val component = DaggerCalriLioComponent.builder()
            .apply { applicationModule = ApplicationContextModule(app) }
            .build2() as DaggerCalriLioComponent.CalriLioComponentImpl
        val retained = DaggerCalriLioComponent.ActivityRetainedCImpl(component, null)
        val graph = DaggerCalriLioComponent.ViewModelCImpl(component, retained, SavedStateHandle(), RetainedLifecycleImpl())
        val provider = graph.getHiltViewModelMap()[type] as Provider<*>
        return type.cast(provider.get())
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

    /** [content] on a screen whose host hands out [vm], as a Hilt screen does. */
    fun show(vm: ViewModel, content: @Composable () -> Unit): ComponentActivity {
        val host = object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
            override val viewModelStore = ViewModelStore()
            override val defaultViewModelProviderFactory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(vm)!!
            }
        }
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContentView(ComposeView(screen).apply {
            setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides host) { content() } }
        })
        return screen
    }
}
