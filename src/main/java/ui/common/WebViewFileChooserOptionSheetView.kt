/*
 * Shows a chooser sheet with File and Camera options and passes each tap, or a cancel, to the
 * caller's callbacks.
 */
package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
fun WebViewFileChooserOptionSheetView(cancelOnClick: () -> Unit, fileOnClick: () -> Unit, cameraOnClick: () -> Unit) {

    ChooserSheet(cancelOnClick) {
        ChooserOption(50.dp, "File", selected = false, onClick = fileOnClick)
        ChooserOption(50.dp, "Camera", selected = false, onClick = cameraOnClick)
    }
}
