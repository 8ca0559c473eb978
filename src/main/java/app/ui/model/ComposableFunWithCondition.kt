/*
 * Bundles a composable lambda with a Boolean that travels alongside it.
 */
package app.ui.model

import androidx.compose.runtime.Composable

data class ComposableFunWithCondition(
    val composableFun: @Composable () -> Unit,
    val condition: Boolean
)
