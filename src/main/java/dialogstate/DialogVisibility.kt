/*
 * A single global Compose flag for whether a dialog shows; every composable reading it recomposes
 * when it changes.
 */
package dialogstate

import androidx.compose.runtime.mutableStateOf

object DialogVisibility {
    val visible = mutableStateOf(false)
}
