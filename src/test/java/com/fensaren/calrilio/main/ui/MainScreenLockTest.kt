package com.fensaren.calrilio.main.ui

import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.analytics.PinLoginEventTracker
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import kotlinx.coroutines.launch
import lock.ScreenLock
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The navigation's lock entry: it asks for the PIN login (PinLoginEventTracker's "show" event), and
 * the main screen locks, so the PIN lock screen covers the app until a staff member unlocks it.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenLockTest : MainScreenTestBase() {

    @After
    fun unlock() {
        // The lock is kept for the process: later tests start unlocked.
        ScreenLock.unlock()
    }

    @Test
    fun theLockEntryLocksTheScreen() {
        val main = openMainScreen()
        awaitReady(main)
        awaitStepping("the PIN login's collectors") {
            PinLoginEventTracker.events.subscriptionCount.value.takeIf { it > 0 }
        }
        // The restore itself may lock a device's first start: the screen is unlocked first.
        ScreenLock.unlock()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ScreenLock.locked.value)

        // As the navigation's lock entry does it, from the screen's scope.
        main.lifecycleScope.launch { PinLoginEventTracker.trackLoginShown() }
        awaitStepping("the screen locked") { true.takeIf { ScreenLock.locked.value } }
    }
}
