/*
 * Builds the printer-settings page in Compose. localPrinterPage stacks a fixed title bar above
 * MyPrinterView and then composes four dialogs, each fed a state holder from a
 * PrinterSettingViewModel. printerTitleBar draws a two-tab header whose selected index lives in a
 * MutableState owned by the caller, so tapping a tab writes that index and the header recomposes
 * its colors and underline. receiptPrinterTitleBar is a one-label variant with the same white 52dp
 * bar and grey bottom divider.
 */
package app.printer.connection

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.printer.connectiondialog.BluetoothConnectTipsDialog
import app.printer.connectiondialog.ConnectFailedDialog
import app.printer.connectiondialog.LanConnectTipsDialog
import app.printer.connectiondialog.showConnectTypeDialog
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.connection.view.MyPrinterView
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@SuppressLint("MissingPermission")
@Composable
fun localPrinterPage() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so these dialogs
    // read the same state as any other composable under that owner.
    val viewModel = viewModel<PrinterSettingViewModel>()
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        receiptPrinterTitleBar()
        MyPrinterView()
    }


        // The dialogs are emitted after the Column rather than inside it, and each one receives a
        // single state holder from the view model.
        ConnectFailedDialog(viewModel.isSupportedState)
        BluetoothConnectTipsDialog(viewModel.hintState)
        LanConnectTipsDialog(viewModel.detailState)
        showConnectTypeDialog(viewModel.optionState)

}

/**
 * The caller's modifier is applied to each tab's inner box, not to the outer 52dp bar, and the
 * caller owns the selected-index state.
 */
@Composable
fun printerTitleBar(modifier: Modifier = Modifier, currentTab: MutableState<Int>) {
    val tabs = listOf(stringResource(R.string.my_printer), stringResource(R.string.auto_print_setting))

    Box(Modifier.height(52.dp).fillMaxWidth().background(Color.White)) {
        this.apply {
            Row(
                Modifier.fillMaxSize().align(Alignment.Center),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                //tab
                val textWidthArray = remember {
                    // There is one width entry per tab, matching the two strings in tabs. 140dp is
                    // used until the first text layout reports a measured width.
                    mutableStateListOf(140.dp, 140.dp)
                }
                val density = LocalDensity.current
                // Each tab's box is its label width plus 70dp. For example, a label measured at
                // 96dp gives a 166dp tap area.
                tabs.forEachIndexed { index, s ->
                    Box(
                        modifier
                            .fillMaxHeight()
                            .width(textWidthArray[index] + 70.dp)
                            .clickableNoIndication {
                                // Writing the shared state recomposes every tab, which moves the
                                // primary color and underline to the tapped index.
                                currentTab.value = index
                            },
                        Alignment.Center
                    ) {

                        val isSelect = currentTab.value == index
                        Text(
                            s, Modifier.wrapContentSize(),
                            onTextLayout = {
                                textWidthArray[index] = density.run { it.size.width.toDp() }
                            },
                            style = AppTypography.body.copy(
                                color = if (isSelect) AppColors2.primary else AppColors2.textSecondary
                            )
                        )
                        // Only the selected tab draws a 2dp primary underline at its bottom. It
                        // sits above the full-width grey divider, which is pushed back with zIndex
                        // -1.
                        if (isSelect) {
                            CommonDivider(
                                Modifier.align(Alignment.BottomCenter),
                                color = AppColors2.primary,
                                thickness = 2.dp
                            )
                        }
                    }
                }

            }
            //bottom line
            CommonDivider(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter).zIndex(-1f),
                color = AppColors2.divider,
            )
        }

    }
}

/**
 * This header always shows one label in the primary color with no underline. As in
 * printerTitleBar, the modifier reaches only the inner box.
 */
@Composable
fun receiptPrinterTitleBar(modifier: Modifier = Modifier,) {


    Box(Modifier.height(52.dp).fillMaxWidth().background(Color.White)) {
        this.apply {
            Row(
                Modifier.fillMaxSize().align(Alignment.Center),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The fixed 210dp width equals printerTitleBar's 140dp default width plus its 70dp
                // padding.
                Box(
                    modifier
                        .fillMaxHeight()
                        .width(210.dp),
                    Alignment.Center
                ) {

                    Text(
                        stringResource(R.string.my_printer), Modifier.wrapContentSize(),
                        style = AppTypography.body.copy(
                            color = AppColors2.primary
                        )
                    )
                }

            }
            //bottom line
            CommonDivider(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter).zIndex(-1f),
                color = AppColors2.divider,
            )
        }

    }
}
