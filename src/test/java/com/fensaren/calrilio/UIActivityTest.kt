package com.fensaren.calrilio

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** UIActivity, in the started program, shows the shared UI test content: four "270dp" blocks in a row. */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UIActivityTest : StartTestBase() {

    @get:Rule
    val compose = createAndroidComposeRule<UIActivity>()

    @Test
    fun showsTheFourTestBlocks() {
        compose.onAllNodesWithText("270dp").assertCountEquals(4)
    }
}
