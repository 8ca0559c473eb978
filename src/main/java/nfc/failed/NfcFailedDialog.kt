/*
 * Shows a modal card-reading failure dialog over a dimmed full-screen backdrop, but only while the
 * shared NfcScanViewModel says it is shown. The view model also supplies the message resource id,
 * so whatever code records the error decides which text appears here. Pressing OK hides the dialog
 * through the view model and then calls the caller's onFinish. After that, it opens the system NFC
 * settings if the device supports NFC but has it turned off.
 */
package nfc.failed

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import com.fensaren.module_crm.nfc.NfcScanViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Displays the NFC failure dialog.
 * Reads from [NfcScanViewModel] whether the dialog is shown and which error message to display.
 *
 * @param onFinish Invoked when the OK button is pressed.
 */
@Composable
fun NfcFailedDialog(onFinish: () -> Unit) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // reads and writes the same state as other composables under that owner that request
    // NfcScanViewModel.
    val viewModel: NfcScanViewModel = viewModel()
    // This cast requires the composable to be hosted in a context that is an Activity; any other
    // Context type makes it throw.
    val context = LocalContext.current as Activity

    // When this is false the function emits nothing, so callers can place it unconditionally in
    // their layout.
    if (viewModel.isDialogShown()) {
        // Full-screen container to dim background and disable clicks
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.scrim()) // Dimmed background
                .clickableNoIndication {}, // Prevent clicks outside the dialog
            contentAlignment = Alignment.Center
        ) {
            // Dialog container
            Box(
                modifier = Modifier
                    .width(400.dp)
                    .sizeIn(maxHeight = 300.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .clickableNoIndication {}, // Consume clicks inside the dialog
                contentAlignment = Alignment.TopEnd
            ) {
                // The 40dp padding on each side leaves 320dp of width inside the 400dp box, and of
                // the 300dp maximum height only 220dp remains for content, with anything taller
                // cut off by the clip.
                Column(
                    modifier = Modifier.padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Image
                    Image(
                        painter = painterResource(id = R.drawable.ic_cancel_order),
                        contentDescription = null
                    )
                    // Title
                    Text(
                        text = stringResource(R.string.card_reading_failed),
                        modifier = Modifier.padding(top = 12.dp, bottom = 16.dp),
                        style = AppTypography.title().copy(color = AppColors2.textPrimary())
                    )
                    // Message
                    Text(
                        text = stringResource(viewModel.messageResId()),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(color = AppColors2.textSecondary())
                    )
                    // OK Button
                    Box(
                        modifier = Modifier
                            .padding(top = 24.dp)
                            .fillMaxWidth()
                            .height(40.dp)
                            .background(AppColors2.primary(), AppShapes.buttonShape())
                            .clickableNoIndication {
                                // The dialog is hidden before onFinish runs, so the caller already
                                // sees it dismissed when it reacts.
                                viewModel.setDialogShown(false)
                                onFinish()
                                // Send the user to the system NFC settings when NFC is available but turned off
                                if (viewModel.isNfcSupported() && !viewModel.isNfcEnabled()) {
                                    // Starting the settings screen from the Activity context keeps
                                    // it in the current task. The check runs after onFinish, so it
                                    // uses the NFC state as the view model reports it at that
                                    // moment.
                                    context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The click handler sits on the enclosing Box, so the whole full-width,
                        // 40dp-high area responds to taps, not just this label.
                        Text(
                            text = stringResource(id = R.string.common_ok),
                            style = AppTypography.button().copy(color = Color.White)
                        )
                    }
                }
            }
        }
    }
}
