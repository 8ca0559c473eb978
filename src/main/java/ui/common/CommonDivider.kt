/*
 * Draws thin separator lines with theme colors: a horizontal one through Material's Divider, a
 * vertical one that fills its parent's height, and a vertical one of fixed height, each 1.dp thick
 * unless the caller gives another size.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppColors2

@Composable
fun CommonDivider(modifier: Modifier = Modifier, color: Color = AppColors.dividerColor(), thickness: Dp = 1.dp) =
    Divider(color = color, thickness = thickness, modifier = modifier)

/**
 * Because it fills the parent's full height, it needs a parent with a bounded height; the caller's
 * modifier runs before the size and background.
 */
@Composable
fun CommonVerticalDivider(modifier: Modifier = Modifier, color: Color = AppColors.dividerColor(), width: Dp = 1.dp) =
    Box(modifier = modifier.fillMaxHeight().width(width).background(color))

/**
 * Height has no default and must be passed; the default color comes from AppColors2, not
 * AppColors.
 */
@Composable
fun CommonHeightVerticalDivider(modifier: Modifier = Modifier, color: Color = AppColors2.verticalDividerColor(), width: Dp = 1.dp, height: Dp) =
    Box(modifier = modifier.height(height).width(width).background(color))
