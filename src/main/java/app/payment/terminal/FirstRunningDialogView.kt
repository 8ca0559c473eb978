/*
 * Shows a full-screen, first-run modal card whenever MainViewModel reports it as visible. The card
 * holds a title, three tip rows and a dismiss button. Visibility is not stored here: it is read
 * from the view model on each composition, and the only write back is hideFirstRunDialog from the
 * button. Each tip row repeats the same layout: a 22dp tinted icon beside a headline and a smaller
 * detail line.
 */
package app.payment.terminal

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.calrilio.main.MainViewModel
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun FirstRunningDialogView() {
    // This resolves the MainViewModel from the nearest ViewModelStoreOwner, so the dismiss call
    // below acts on the same instance that answers isFirstRunDialogVisible.
    val model = viewModel<MainViewModel>()
    // When the dialog is hidden, nothing is emitted, so no backdrop is left covering or blocking
    // the screen behind it.
    if (!model.isFirstRunDialogVisible()) {
        return
    }

    // The empty click handler swallows every tap on the backdrop, so controls behind it can't be
    // reached. Tapping outside the card never dismisses it; only the button below calls
    // hideFirstRunDialog.
    Box(
        modifier = Modifier
            .background(AppColors2.dialogBackground())
            .fillMaxSize()
            // Consumes taps on the backdrop
            .clickableNoIndication {},
        contentAlignment = Alignment.Center,
    ) {
        // The card has a fixed width of 398dp whatever the screen size. After 40dp of padding on
        // each side, 318dp is left for content, and its height grows with the text. The rounded
        // white background is applied before the padding, so the padded margins are white as well.
        Column(
            modifier = Modifier
                .width(398.dp)
                .wrapContentHeight()
                .background(Color.White, AppShapes.rounded())
                .padding(horizontal = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 40dp top padding on the title matches the 40dp bottom padding on the button, so
            // the card has equal margins at top and bottom.
            Text(
                stringResource(R.string.never_miss_order),
                modifier = Modifier.padding(top = 40.dp),
                style = AppTypography.titleLarge().copy(color = AppColors2.textPrimary())
            )

            // The first tip row sits 24dp under the title, while the later rows sit 16dp apart.
            // Top alignment keeps the icon level with the first line of its text. The text wraps
            // within 318 − 22 − 3 = 293dp.
            Row(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                // The drawable is tinted with the primary colour. A null contentDescription makes
                // screen readers skip the icon, because the text next to it carries the meaning.
                Image(
                    painter = painterResource(id = R.drawable.ic_1st_dialog_tip),
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(AppColors2.primary()),
                    contentDescription = null
                )

                // A 3dp start padding is the only gap between the icon and its text.
                Column(
                    modifier = Modifier.padding(start = 3.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.app_keep_running),
                        style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
                    )
                    // The detail line uses a smaller style and the secondary colour, with 8dp
                    // above it, so it reads as part of the headline just above.
                    Text(
                        stringResource(R.string.miss_order_tips),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.bodySmall().copy(color = AppColors2.textSecondary())
                    )
                }
            }

            // This row uses the same icon-and-text layout as the first, with the
            // ic_1st_dialog_ring icon and the no_silent_mode and turn_up_volume strings.
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                Image(
                    painter = painterResource(id = R.drawable.ic_1st_dialog_ring),
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(AppColors2.primary()),
                    contentDescription = null
                )

                Column(
                    modifier = Modifier.padding(start = 3.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.no_silent_mode),
                        style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
                    )
                    Text(
                        stringResource(R.string.turn_up_volume),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.bodySmall().copy(color = AppColors2.textSecondary())
                    )
                }
            }

            // This third tip row follows the same pattern, using the ic_1st_dialog_notication icon
            // and the two allow_app_notification strings.
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                Image(
                    painter = painterResource(id = R.drawable.ic_1st_dialog_notication),
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(AppColors2.primary()),
                    contentDescription = null
                )

                Column(
                    modifier = Modifier.padding(start = 3.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.allow_app_notification),
                        style = AppTypography.bodyMedium().copy(color = AppColors2.textPrimary())
                    )
                    Text(
                        stringResource(R.string.allow_app_notification_tips),
                        modifier = Modifier.padding(top = 8.dp),
                        style = AppTypography.bodySmall().copy(color = AppColors2.textSecondary())
                    )
                }
            }

            // Modifier order sets the tap area here. The 24dp and 40dp padding comes first, so
            // taps in that margin fall through to the backdrop's empty handler and do nothing.
            // Only the 40dp-high rounded area dismisses. Clipping before the background gives that
            // area its rounded shape.
            Box(
                modifier = Modifier
                    .padding(top = 24.dp, bottom = 40.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(AppShapes.rounded())
                    .clickableNoIndication(onClick = {
                        model.hideFirstRunDialog()
                    })
                    .background(AppColors2.primary()),
                contentAlignment = Alignment.Center
            ) {
                // The label is drawn white on the primary-coloured button background.
                Text(
                    stringResource(R.string.got_it),
                    style = AppTypography.bodyMedium().copy(color = Color.White)
                )
            }

        }
    }
}
