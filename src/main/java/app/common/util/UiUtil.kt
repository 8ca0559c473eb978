/*
 * Converts a dp value to pixels using the current composition's density.
 */
package app.common.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun dp2px(dp: Float)= with(LocalDensity.current){ Dp(dp).toPx()}
