/*
 * Steps a ScrollState back 20 pixels per call when isLtr is set.
 */
package app.table.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState

suspend fun ScrollStepBackward(
    scrollState: ScrollState,
    isLtr: MutableState<Boolean>,
    startPosition: MutableState<Int>,
    endPosition: MutableState<Int>
) {
    if (isLtr.value) {
        // At value 15 no full step remains, so it jumps to 0 and zeroes both positions.
        if (scrollState.value.toFloat() > 20f) {
            scrollState.scrollBy(-20f)
            startPosition.value -= 20
            endPosition.value -= 20
        } else {
            scrollState.scrollTo(0)
            startPosition.value = 0
            endPosition.value = 0
        }
    }
}
