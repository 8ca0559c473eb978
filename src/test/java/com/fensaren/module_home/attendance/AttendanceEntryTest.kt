package com.fensaren.module_home.attendance

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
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
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The shop's attendance setting as login loads it: with it enabled the home's account menu offers
 * Attendance, with it off it doesn't. The attendance list (route
 * /module_home/path_attendance_list_fragment) shows the shop's staff once it has loaded them. For a
 * shop on attendance version "v1" the menu's Attendance opens the app's own attendance page, where
 * the signed-in account's holder clocks in with their PIN.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttendanceEntryTest : MainScreenTestBase() {

    /**
     * Signs in on the login screen and waits for the main screen's home to load; the shop's
     * attendance is [enabled], on [version] if given.
     */
    private fun openHome(enabled: Boolean, version: String? = null): MainActivity {
        backend.putShopSetting(SHOP_ID, "attendance_comprehensive_setting", mapOf(
            "shop_id" to SHOP_ID,
            "attendance_setting" to mapOf("shop_id" to SHOP_ID, "enable" to enabled, "update_at" to 0),
        ))
        backend.putShopSetting(SHOP_ID, "attendance_setting",
            mapOf<String, Any>("enable" to enabled) + listOfNotNull(version?.let { "attendance_version" to it }))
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

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land") // the point-of-sale tablet's screen
    fun theEntryOpensTheV1AttendanceWhereTheAccountHolderClocksInWithTheirPin() {
        backend.putAccountPin(ACCOUNT, "8642")
        openHome(enabled = true, version = "v1")
        // The account menu, titled with the signed-in account's holder, and its Attendance.
        tap("Owner")
        tap(app.getString(R.string.accountDropdownAttendanceText))
        val opened = awaitStepping("the attendance page") {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == AttendanceActivity::class.java.name }
        }
        val controller = Robolectric.buildActivity(AttendanceActivity::class.java, opened).setup()
        val page = controller.get()
        val clockIn = app.getString(R.string.attendance_clock_in)
        awaitStepping("the account holder's clock") { shownTexts(page.window.decorView).takeIf { it.containsAll(listOf("Owner", clockIn)) } }
        val staffId = opened.getStringExtra("userId")!!

        // Another staff member's PIN: the server refuses it.
        tap(clockIn)
        PIN.forEach { tap(it.toString()) }
        val refused = app.getString(R.string.pin_code_invalid)
        awaitStepping("the wrong PIN refused") { latestToastText()?.takeIf { it == refused } }
        assertEquals("off_work", backend.shifts.attendanceStatus(SHOP_ID, staffId))

        // Their own PIN clocks them in.
        tap(clockIn)
        "8642".forEach { tap(it.toString()) }
        awaitStepping("the account holder clocked in") { backend.shifts.attendanceStatus(SHOP_ID, staffId).takeIf { it == "at_work" } }
        controller.pause().stop().destroy()
    }

    /** The Compose views under [view], those that Compose views hold (a fragment's, say) among them. */
    private fun composeRoots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
        if (view is ViewGroup) (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) } else emptyList()

    /**
     * The semantics nodes of [root] with the texts each shows, the view measured and laid out first
     * as Compose's test rule does (the window isn't drawn here, which would do it).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun textNodes(root: ViewRootForTest) = root.also { it.measureAndLayoutForTest() }.semanticsOwner
        .getAllSemanticsNodes(mergingEnabled = false)
        .map { node -> node to node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The texts that the Compose views under [view] show. */
    private fun shownTexts(view: View): List<String> = composeRoots(view).flatMap { root -> textNodes(root).flatMap { it.second } }

    /**
     * Taps [text] as a finger does, down and up at its middle, in the newest window that shows it
     * (the screen, a menu or a dialog), the last shown there (a PIN pad's key, not the digit entered).
     */
    private fun tap(text: String) {
        val (root, node) = awaitStepping("\"$text\" shown") {
            WindowManagerGlobal.getInstance().windowViews.asReversed().flatMap { composeRoots(it) }.firstNotNullOfOrNull { root ->
                textNodes(root).lastOrNull { text in it.second }?.let { root to it.first }
            }
        }
        val middle = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time, action, middle.x, middle.y, 0).also { root.view.dispatchTouchEvent(it) }.recycle()
        }
    }
}
