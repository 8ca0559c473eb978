/*
 * Two composables draw text buttons that are 40 dp tall, rounded and padded 12 dp on each side,
 * with the label read from a string resource id. OutlineButtonWithPadding draws a white fill, a
 * brand-color border and brand-color text, and calls onClicked directly inside the click handler.
 * PrimaryButtonWithPadding fills with the brand color, shows white text, and hands onClicked to a
 * coroutine on the main dispatcher. Both send clicks through clickableNoIndicationPreventQuick and
 * change only the color of the given text style.
 */
package app.schedule.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndicationPreventQuick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun OutlineButtonWithPadding(
    modifier: Modifier,
    resId: Int,
    textStyle: TextStyle = AppTypography.defaultTextStyle(),
    onClicked: () -> Unit = {},
) {
    // The clip comes before the background, so the white fill follows the rounded shape, and the
    // border uses the same shape so its outline lines up. Padding comes last, so it insets only
    // the label: the height stays 40 dp and the width is the text plus 24 dp.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(AppShapes.roundedShape())
            .clickableNoIndicationPreventQuick {
                onClicked()
            }
            .background(Color.White)
            .border(
                1.dp,
                AppColors2.brandColor(),
                AppShapes.roundedShape()
            )
            .padding(
                horizontal = 12.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Font, size and weight come from the caller's style; copy swaps in only the brand color.
        Text(
            text = stringResource(id = resId),
            style = textStyle.copy(color = AppColors2.brandColor())
        )
    }
}

@Composable
fun PrimaryButtonWithPadding(
    modifier: Modifier,
    resId: Int,
    textStyle: TextStyle = AppTypography.defaultTextStyle(),
    onClicked: () -> Unit = {},
) {
    // There is no border here; the brand-color background fills the clipped rounded shape, and the
    // order of modifiers matches the outline button.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(AppShapes.roundedShape())
            .clickableNoIndicationPreventQuick {
                // The callback runs in a newly launched coroutine
                CoroutineScope(Dispatchers.Main).launch {
                    // This runs on Dispatchers.Main, the main thread, and the click handler
                    // returns before onClicked finishes.
                    onClicked()
                }
            }
            .background(AppColors2.brandColor())
            .padding(
                horizontal = 12.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(id = resId),
            style = textStyle.copy(color = Color.White),
        )
    }
}
