/*
 * Shows a tips dialog while CDSDetailViewModel reports loading, laid out as a title, an
 * illustration and action buttons. The view model's loading flag acts as the visibility switch:
 * the dialog's dismiss request and both buttons set it to false, which stops the dialog from being
 * composed.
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
fun HalfScreenTipsDialog(){
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under that owner share the same loading flag.
    val viewModel: CDSDetailViewModel = viewModel()
    if (viewModel.isLoading()) {
        // usePlatformDefaultWidth = false lifts the platform's default dialog width limit so the
        // fixed 490.dp column width below is what sets the dialog's width.
        Dialog(
            onDismissRequest = { viewModel.setLoading(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Column(
                modifier = Modifier.width(490.dp)
                    .background(Color.White, AppShapes.dialogShape()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(40.dp))
                // The 40.dp start padding makes the centred title sit slightly right of the
                // column's centre line.
                Text(
                    text = stringResource(R.string.cds_left_picture),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 40.dp),
                    style = AppTypography.dialogTitle().copy(color = AppColors2.titleText()),
                )
                Spacer(modifier = Modifier.height(24.dp))
                // The 410.dp image width leaves 40.dp on each side of the 490.dp column, matching
                // the buttons' 40.dp horizontal padding.
                Image(
                    painterResource(R.drawable.ic_cds_half_screen_tip),
                    contentDescription = null,
                    modifier = Modifier.size(410.dp,308.dp)
                        .background(AppColors2.imageBackground(),AppShapes.dialogShape())
                )
                Spacer(modifier = Modifier.height(24.dp))
                // Confirm and cancel do the same thing, clearing the flag, so either button closes
                // the dialog.
                DialogActionButtons(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp)
                        .padding(bottom = 40.dp),
                    enabled = true,
                    textRes = R.string.common_get_it,
                    onClick = {
                        viewModel.setLoading(false)
                    }, onCancel = {
                        viewModel.setLoading(false)
                    }
                )
            }
        }
    }
}
