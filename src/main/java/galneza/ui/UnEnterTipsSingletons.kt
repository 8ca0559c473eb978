/*
 * Holds UnEnterTipsListTopView as one lambda, built once and reused on each access.
 */
package galneza.ui

import androidx.compose.runtime.Composable

object UnEnterTipsSingletons {
    val listTopView: @Composable () -> Unit = {
        UnEnterTipsListTopView()
    }
}
