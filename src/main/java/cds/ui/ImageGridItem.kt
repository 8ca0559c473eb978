/*
 * Shows one remote image as a 112 by 84 dp grid cell with a small delete icon laid over its
 * top-end corner. Coil loads the picture from imageUrl. Tapping the icon calls onImageClick with
 * the index given at construction, so the caller decides which entry to remove. Only the icon
 * reacts to taps, not the picture.
 */
package cds.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import tablet.hoxxes.ps.R

class ImageGridItem(
    private val imageUrl: String,
    private val onImageClick: (index: Int) -> Unit,
    private val index: Int,
) {

    @Composable
    fun LazyGridItemScope.ItemContent() {
        val sizeModifier = Modifier
            .width(112.dp)
            .height(84.dp)

        // The request uses the same background drawable while the image loads and when the load
        // fails, so the cell is never blank.
        val imageLoader = rememberAsyncImagePainter(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .placeholder(drawableResId = R.drawable.ic_screen2_bg)
                .error(drawableResId = R.drawable.ic_screen2_bg)
                .fallback(drawableResId = R.drawable.ic_screen2_bg)
                .build()
        )

        // TopStart applies only to children without their own alignment. The delete icon moves
        // itself to TopEnd.
        Box(
            modifier = sizeModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the whole cell and trims the edges that overflow, so pictures of any
            // aspect ratio keep the tile's size.
            Image(
                painter = imageLoader,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Delete icon in the top-end corner, reports this item's index
            Image(
                painter = painterResource(id = R.drawable.ic_cds_image_delete),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 4.dp, end = 4.dp)
                    .size(20.dp)
                    .align(Alignment.TopEnd)
                    .clickableNoIndication {
                        onImageClick(index)
                    }
            )
        }
    }

}
