package app.scan2

import androidx.compose.runtime.Composable
import online_pay.scan.ui.ScanMaskPage

/**
 * A single object, so the mask lambda is created once and shared.
 */
object ScanComposables {
    // Content of the scan screen: the mask drawn over the camera preview
    val scanMaskContent: @Composable () -> Unit = {
        ScanMaskPage()
    }
}
