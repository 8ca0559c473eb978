package com.fensaren.module_common.ui.base

import android.os.Looper
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The fragment bases the screens extend (BaseFragment and the names the screens give it) host a
 * Compose screen and call its hooks in the order the screens rely on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class ScreenBasesTest {

    class ComposeScreen : ComposeFragment() {
        val calls = mutableListOf<String>()
        override fun initData() { calls += "initData" }
        override fun collectGlobalEvent() { calls += "collectGlobalEvent" }
        override fun initViews() { calls += "initViews" }
        override fun refreshData() { calls += "refreshData" }
        override fun resumeData() { calls += "resumeData" }

        @Composable
        override fun SetContent() {
            Text("compose screen")
        }
    }

    class BaseComposeScreen : BaseComposeFragment() {
        @Composable
        override fun Content() {
            Text("content screen")
        }
    }

    class GeneralScreen : GeneralComposeFragment()
    class MvvmScreen : MVVMFragment()
    class HiltScreen : HiltBaseFragment()
    class FlutterScreen : BaseFlutterFragment()
    class BindingScreen : BaseBindingScreenFragment()

    class ScreenActivity : ComposeActivity()

    private fun host(): org.robolectric.android.controller.ActivityController<FragmentActivity> =
        Robolectric.buildActivity(FragmentActivity::class.java).setup()

    private fun show(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScreenOfEachBaseIsCreatedWithAComposeView() {
        val activity = host().get()
        listOf(
            ComposeScreen(), BaseComposeScreen(), GeneralScreen(), MvvmScreen(),
            HiltScreen(), FlutterScreen(), BindingScreen()
        ).forEach { screen ->
            show(activity, screen)
            assertTrue(screen.javaClass.simpleName, screen.view is ComposeView)
            assertTrue(screen.javaClass.simpleName, screen.isResumed)
        }
    }

    @Test
    fun hooksRunOnceAtCreationAndRefreshOnlyFromTheSecondResume() {
        val controller = host()
        val screen = ComposeScreen()
        show(controller.get(), screen)
        assertEquals(listOf("initData", "collectGlobalEvent", "initViews"), screen.calls)

        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("initData", "collectGlobalEvent", "initViews", "refreshData", "resumeData"),
            screen.calls
        )
    }

    @Test
    fun aResetEventMakesTheNextResumeSkipTheRefresh() {
        val controller = host()
        val screen = ComposeScreen()
        show(controller.get(), screen)
        screen.isFirstResume = true

        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("initData", "collectGlobalEvent", "initViews"), screen.calls)
    }

    @Test
    fun anActivityOfTheBaseIsCreatedAndHostsAScreen() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))

        val screen = ComposeScreen()
        show(activity, screen)
        assertTrue(screen.view is ComposeView)

        activity.setExitAnimClose()
        activity.finish()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }
}
