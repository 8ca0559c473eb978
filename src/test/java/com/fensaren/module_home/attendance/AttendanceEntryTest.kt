package com.fensaren.module_home.attendance

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.navigation.account.AccountMenuState
import app.router.Router
import com.fensaren.calrilio.main.ui.MainActivity
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.new_ui.NewHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The shop's attendance setting as login loads it: with it enabled the home's account menu offers
 * Attendance, with it off it doesn't. The attendance list (route
 * /module_home/path_attendance_list_fragment) shows the shop's staff once it has loaded them.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttendanceEntryTest : MainScreenTestBase() {

    /** Signs in on the login screen and waits for the main screen's home to load. */
    private fun openHome(enabled: Boolean): MainActivity {
        backend.putShopSetting(SHOP_ID, "attendance_comprehensive_setting", mapOf(
            "shop_id" to SHOP_ID,
            "attendance_setting" to mapOf("shop_id" to SHOP_ID, "enable" to enabled, "update_at" to 0),
        ))
        val main = openMainScreen()
        awaitReady(main)
        val home = awaitStepping("the home") { main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().firstOrNull() }
        awaitStepping("the home loaded") { NewHomeFragment.getNewHomeViewModelOf(home).loadState.value.takeIf { it == LoadState.Completed } }
        return main
    }

    @Test
    fun theEntryShowsForAnEnabledSettingAndTheListShowsTheStaff() {
        val main = openHome(enabled = true)
        assertEquals(true, AccountMenuState.attendanceVisible.value)

        val list = Router.navigation("/module_home/path_attendance_list_fragment") as AttendanceListFragment
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        // The shop's staff: the account that signed in and the PIN staff member.
        awaitStepping("the staff") { shownTexts(list.requireView()).takeIf { it.containsAll(listOf("Owner", "Waiter")) } }
    }

    @Test
    fun theEntryStaysHiddenForASettingThatIsOff() {
        openHome(enabled = false)
        assertEquals(false, AccountMenuState.attendanceVisible.value)
    }

    /**
     * The texts that the Compose views under [view] show, each view measured and laid out first as
     * Compose's test rule does (the window isn't drawn here, which would do it).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun shownTexts(view: View): List<String> = when (view) {
        is ViewRootForTest -> view.also { it.measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
