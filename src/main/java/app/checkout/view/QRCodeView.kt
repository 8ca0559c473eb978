/*
 * Renders the QR payment panel from OnlinePayViewModel: a fixed square box shows a spinner while
 * loading and the QR bitmap once loading completes, followed by a linear progress bar and a print
 * button. The composable reads loadState and qrImage from the view model, so recomposition follows
 * those state values. The print button calls queryLocalPrinterSetting on the same instance.
 */
package app.checkout.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import progress.LinearProgressView

import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import com.fensaren.module_common.model.LoadState

import theme.AppColors2
import theme.AppShapes

import ui.common.ActionButton

// 二维码
@Composable
internal fun QRCodeView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this panel
    // shares its state with other composables under that owner.
    val viewModel: OnlinePayViewModel = viewModel()
    Column(
        modifier = Modifier.padding(top = 32.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(277.dp)
                .background(AppColors2.surface, AppShapes.medium),
            contentAlignment = Alignment.TopStart
        ) {
            // Any state other than Loading and Completed leaves the 277 dp box empty but still
            // reserves its space.
            when (viewModel.loadState.value) {
                LoadState.Loading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(88.dp).align(Alignment.Center),
                        color = AppColors2.primary,
                        strokeWidth = 4.dp
                    )
                }

                LoadState.Completed -> {
                    // A null qrImage draws nothing, even after loading has completed.
                    viewModel.qrImage.value?.let {
                        // A 232 dp image centred in the 277 dp box leaves a (277 - 232) / 2 = 22.5
                        // dp margin on each side.
                        Image(
                            bitmap = it,
                            contentDescription = null,
                            modifier = Modifier
                                .size(232.dp).align(Alignment.Center)
                                .background(Color.White, AppShapes.medium)
                                .border(2.dp, AppColors2.border, AppShapes.medium)
                                .shadow(2.dp, AppShapes.medium)
                        )
                    }
                }

                else -> {}
            }
        }
        LinearProgressView()
        // Printing the QR code starts by finding the connected printers to choose from.
        ActionButton(
            modifier = Modifier.width(318.dp),
            text = stringResource(R.string.pay_print_qr_code),
            onClick = { viewModel.queryLocalPrinterSetting() }
        )
    }
}
