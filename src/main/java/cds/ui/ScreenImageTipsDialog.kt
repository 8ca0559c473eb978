/*
 * Shows a fixed-width tip dialog with a title, an illustration and an acknowledge button while the
 * shared CDSDetailViewModel reports busy. The busy flag alone controls whether it shows: an
 * outside tap or back press, cancel and confirm all call setBusy(false), and the next
 * recomposition removes the Dialog. Nothing here sets the flag to true.
 */
package cds.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.calrilio.main.cds.CDSDetailViewModel
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

@Composable
fun ScreenImageTipsDialog() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this reads the
    // same busy flag as other composables under that owner, not a fresh one.
    val parentViewModel: CDSDetailViewModel = viewModel()
    if (parentViewModel.isBusy()) {
        // Turning off the platform default width lets the Column's fixed 490 dp width take effect
        // instead of the system dialog width.
        Dialog(
            onDismissRequest = { parentViewModel.setBusy(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Column(
                modifier = Modifier.width(490.dp)
                    .background(Color.White, shape = AppShapes.medium),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Spacer(Modifier.height(40.dp))
                Text(
                    text = stringResource(R.string.cds_picture),
                    style = AppTypography.body.copy(color = AppColors2.text()),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                        .padding(start = 40.dp)
                )
                Spacer(Modifier.height(24.dp))
                // The 410 dp width is the 490 dp column minus 40 dp on each side, the same inset
                // the buttons get, so the image and buttons line up. With a null
                // contentDescription, accessibility services skip the image.
                Image(
                    painter = painterResource(id = R.drawable.ic_cds_market_image_tip),
                    contentDescription = null,
                    modifier = Modifier.size(410.dp, 308.dp)
                        .background(AppColors2.background(), shape = AppShapes.medium),
                )

                Spacer(Modifier.height(24.dp))
                // Cancel and confirm both just clear the busy flag, so either one closes the
                // dialog the same way dismissal does.
                DialogActionButtons(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp).padding(bottom = 40.dp),
                    false,
                    textRes = R.string.common_get_it,
                    onCancel = {
                        parentViewModel.setBusy(false)
                    },
                    onClick = {
                        parentViewModel.setBusy(false)
                    }
                )
            }
        }
    }
}
