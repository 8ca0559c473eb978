/*
 * Draws a fixed-size white card holding an accent-tinted add icon above a label, and reports taps
 * on the card through onClick. The icon and the text share one accent color so they read as one
 * action. The card keeps no state of its own.
 */
package app.bartab.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import com.fensaren.module_table.R

/**
 * A tap anywhere on the 200 by 132 dp card runs onClick. The centered Column sits in the middle of
 * that area.
 */
@Composable
fun addBarTabItemView(onClick: () -> Unit) {
    // clip comes before background so that the fill and all children are cut to the card shape.
    // background is given the same shape, so the white fill follows the rounded outline.
    Box(
        modifier = Modifier
            .width(200.dp)
            .height(132.dp)
            .clip(AppShapes.cardShape())
            .background(
                color = Color.White,
                shape = AppShapes.cardShape()
            )
            .clickableNoIndication(
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // contentDescription is null, so the Text below supplies the only readable label for
            // this action.
            Image(
                painter = painterResource(R.drawable.ic_add_new_tab),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(AppColors2.accentColor())
            )
            Text(
                text = stringResource(R.string.bar_tab_new_tab),
                style = AppTypography.actionTextStyle().copy(color = AppColors2.accentColor())
            )
        }
    }
}
