/*
 * Holds one composable lambda that shows the scan mask page.
 */
package scan.qr

import androidx.compose.runtime.Composable
import rennofen.scan.ui.ScanMaskPage

object ScanComposables {

    val composableLambda: @Composable () -> Unit = {
        ScanMaskPage()
    }

}
