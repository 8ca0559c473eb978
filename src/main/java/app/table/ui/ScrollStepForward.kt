/*
 * Advances a horizontal ScrollState by 20 pixels per call in left-to-right mode, keeping
 * startPosition and endPosition in step, and does nothing otherwise.
 */
package app.table.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState

suspend fun ScrollStepForward(
    scrollState: ScrollState,
    width: Float,
    scrollWidth: Float,
    screen: Int,
    isLtr: MutableState<Boolean>,
    startPosition: MutableState<Int>,
    endPosition: MutableState<Int>
) {
    if (isLtr.value) {
        // For example, value 190, width 300 and scrollWidth 500 give 510 > 500, so it snaps to 200
        // and both positions become screen.
        if (scrollState.value + width + 20f <= scrollWidth) {
            scrollState.scrollBy(20f)
            startPosition.value += 20
            endPosition.value += 20
        } else {
            // The next step would pass the end, so snap to it
            scrollState.scrollTo(scrollWidth.toInt() - width.toInt())
            startPosition.value = screen
            endPosition.value = screen
        }
    }
}
