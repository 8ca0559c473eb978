/*
 * Holds UploadBusinessDataListTopView as one lambda, built once and reused on each access.
 */
package galneza.ui

import androidx.compose.runtime.Composable

object UploadBusinessDataSingletons {
    val listTopView: @Composable () -> Unit = {
        UploadBusinessDataListTopView()
    }
}
