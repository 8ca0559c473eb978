package printer.dalnelor.ui

import androidx.compose.runtime.Composable

/**
 * composable lambdas of the tag printer auto print setting view
 */
internal object DalneLorAutoPrintSettingSingletons {
    /**
     * Held once in this object so callers reuse the same lambda.
     */
    val settingBottomContent: @Composable () -> Unit = {
        showSettingBottom()
    }
}
