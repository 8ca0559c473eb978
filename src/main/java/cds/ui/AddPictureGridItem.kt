/*
 * Draws a fixed-size white tile with a thin rounded border and a centred add-picture icon, used as
 * one cell of a lazy grid. Tapping anywhere on the tile calls the onClick passed to the
 * constructor. The composable is an extension on LazyGridItemScope, so it can only be called from
 * inside a grid item's content.
 */
package cds.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes

class AddPictureGridItem(
    private val onClick: () -> Unit,
) {

    @Composable
    fun LazyGridItemScope.PlaceholderContent() {
        // The border and the background share one corner shape, so the white fill sits inside the
        // rounded outline of the 112 by 84 dp tile.
        val sizeModifier = Modifier
            .border(
                width = 1.dp,
                color = AppColors2.borderColor(),
                shape = AppShapes.cornerShape()
            )
            .width(112.dp)
            .height(84.dp)
            .background(Color.White, AppShapes.cornerShape())

        Box(
            modifier = sizeModifier.clickableNoIndication {
                onClick()
            }, contentAlignment = Alignment.Center
        ) {
            // ContentScale.Inside keeps the icon at its own size and shrinks it only if it is
            // larger than the tile.
            Image(
                painter = painterResource(id = R.drawable.ic_cds_add_picture),
                contentDescription = null,
                contentScale = ContentScale.Inside
            )
        }
    }
}
