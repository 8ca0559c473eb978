/*
 * Shows a centred placeholder, a 160 by 124dp image above one line of text, filling the space left
 * inside the given padding.
 */
package app.order.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography

@Composable
fun EmptyView(
    paddingValues: PaddingValues,
    imageId: Int,
    text: String,
) {
    // padding is applied before verticalScroll, so the padding stays fixed outside the scrolling
    // area. If the image and text are taller than the space left, the content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a null contentDescription, accessibility services treat the image as decorative, so
        // only the text below is announced.
        Image(
            painter = painterResource(id = imageId),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .height(124.dp)
        )
        // The 11dp top padding separates the text from the image. The body style's colour is
        // replaced with the empty-state text colour.
        Text(
            text = text,
            modifier = Modifier.padding(top = 11.dp),
            style = AppTypography.body().copy(color = AppColors.emptyText())
        )
    }
}
