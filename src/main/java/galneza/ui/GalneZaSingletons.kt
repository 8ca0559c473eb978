/*
 * Holds GalneZaListTopView as one lambda, built once and reused on each access.
 */
package galneza.ui

import androidx.compose.runtime.Composable

object GalneZaSingletons {
    val listTopView: @Composable () -> Unit = { GalneZaListTopView() }
}
