package com.fensaren.hardware.screen2

import android.app.Presentation
import android.os.Looper
import androidx.compose.material.Text
import androidx.compose.runtime.SideEffect
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

/**
 * The customer display: a screen shows its content on the second display through
 * BaseActivity.initPresentation, sized for that display; asking again while it shows keeps the
 * same presentation; when the display goes, the presentation goes with it, and a new display gets
 * a new one.
 */
@RunWith(CalriLioTestRunner::class)
class CustomerDisplayTest : StartTestBase() {

    @Test
    fun theContentShowsOnTheSecondDisplayAndGoesWithIt() {
        val screen = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        val second = ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        var composedTotals = 0

        screen.initPresentation(second, DisplaySetting(cartTextDisplaySize = SCREEN_ORDER_FONT_SIZE_SMALL)) {
            Text("Total 12.50")
            SideEffect { composedTotals++ }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val shown = ShadowDialog.getLatestDialog() as Presentation
        assertTrue(shown.isShowing)
        assertEquals(second, shown.display.displayId)
        assertTrue(composedTotals > 0)
        // Sized for a 1920-pixel-wide display, with the small cart text chosen.
        assertEquals(1.5f, presentationScale, 0.001f)
        assertEquals(12, getScaleFontSize(16))

        screen.initPresentation(second) { Text("not used while the first one shows") }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(shown, ShadowDialog.getLatestDialog())

        ShadowDisplayManager.removeDisplay(second)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shown.isShowing)

        val third = ShadowDisplayManager.addDisplay("w800dp-h480dp")
        screen.initPresentation(third) { Text("Total 0.00") }
        shadowOf(Looper.getMainLooper()).idle()
        val again = ShadowDialog.getLatestDialog() as Presentation
        assertNotSame(shown, again)
        assertEquals(third, again.display.displayId)
        assertEquals(0.625f, presentationScale, 0.001f)
    }
}
