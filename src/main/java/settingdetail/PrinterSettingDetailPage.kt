/*
 * Builds the printer setting detail screen in Jetpack Compose: a fixed-height title bar above a
 * three-column content row, plus a set of dialogs. All three composables call viewModel(), so
 * under one ViewModelStoreOwner they read and write the same SettingDetailViewModel. UI state such
 * as the receipt flags and the dialog flags lives in that view model, not in the composables. The
 * title bar's buttons either call into the view model (save, test print) or set flags that the
 * page's dialogs react to. The content columns pick which settings views to show from the two
 * receipt flags.
 */
package settingdetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import androidx.compose.ui.draw.clipToBounds
import app.printer.connectiondialog.BluetoothConnectTipsDialog
import app.printer.connectiondialog.LanConnectTipsDialog
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import printer.dialog2.IpInputTipsDialog
import printer.dialog2.KitchenNotesDialog
import printer.dialog2.MultiPrinterSettingDialog
import printer.dialog2.PrinterNameInputDialog
import printer.dialog2.PrinterProductSettingDialog
import printer.dialog2.SettingDeleteDialog
import printer.dialog2.showNotesTipDialog
import printer.select.ui.BasicInformationView
import printer.select.ui.KitchenReceiptSettingsViews.KitchenReceiptSettingsView
import printer.select.ui.OrderReceiptSettingsView
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.PrimaryButton

/**
 * Lays out three equal-width columns (each weight 1f) and chooses their views from
 * orderReceiptChecked and kitchenReceiptChecked. If both are true, order settings go in the middle
 * and kitchen settings on the right. If only order is true, order settings go in the middle. If
 * only kitchen is true, kitchen settings go in the middle. If neither is true, the middle and
 * right columns stay empty. The kitchen view therefore appears at most once, and it moves to the
 * right column only when the order view takes the middle.
 */
@Composable
fun DetailContentView() {
    // 获取 ViewModel
    val viewModel: SettingDetailViewModel = viewModel()

    // 使用 Row 进行水平布局，将内容分为三列
    Row(
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .fillMaxSize() // 填充最大尺寸
            .clipToBounds(),
        horizontalArrangement = Arrangement.Start, // 子组件从起始处水平排列
        verticalAlignment = Alignment.Top, // 顶部对齐
    ) {
        // 左侧：基本信息视图
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp) // 水平填充
                .weight(1f)
                .fillMaxHeight(), // 填充最大高度
            contentAlignment = Alignment.TopStart // 内容顶部左对齐
        ) {
            // The left column shows basic information whatever the two receipt flags are.
            BasicInformationView()
        }
        // 中间：根据收据类型切换内容
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp) // 水平填充
                .weight(1f)
                .fillMaxHeight(), // 填充最大高度
            contentAlignment = Alignment.TopStart // 内容顶部左对齐
        ) {
            // 如果是订单收据类型
            if (viewModel.orderReceiptChecked.value) {
                // 显示普通订单收据设置视图
                OrderReceiptSettingsView()
                // 如果是厨房收据类型
            } else if (viewModel.kitchenReceiptChecked.value) {
                // 显示厨房收据设置视图
                KitchenReceiptSettingsView()
            }
        }

        // 右侧：两种类型同时存在时的厨房收据设置视图
        Box(
            modifier = Modifier
                .padding(horizontal = 4.dp) // 水平填充
                .weight(1f)
                .fillMaxHeight(), // 填充最大高度
            contentAlignment = Alignment.TopStart // 内容靠顶部左对齐
        ) {
            // 如果是厨房收据类型和订单收据类型
            if (viewModel.kitchenReceiptChecked.value) {
                // The nested check keeps the right column empty when only kitchen is checked,
                // because the middle column already shows the kitchen view in that case.
                if (viewModel.orderReceiptChecked.value) {
                    KitchenReceiptSettingsView() // 显示厨房收据设置视图
                }
            }
        }
    }
}


/**
 * Draws the 52dp white title bar. When settingType is ADD_PRINTER it shows the add-printer title
 * and Save only. Any other type shows the settings title plus Delete and Test buttons before Save.
 * Save appears in both cases and passes the current context to saveSettings.
 */
@Composable
fun DetailTitleView() {
    // The back arrow casts this context to PrinterSettingDetailActivity in order to finish it, so
    // this bar must be hosted in that activity or the click throws ClassCastException.
    val context = LocalContext.current
    // 获取 ViewModel
    val viewModel: SettingDetailViewModel = viewModel()

    val scope = rememberCoroutineScope()
    // 使用 Row 进行水平布局
    Row(
        modifier = Modifier
            .height(52.dp)
            .background(Color.White),
        verticalAlignment = Alignment.CenterVertically, // 垂直居中排列
    ) {
        // 箭头图标按钮
        Image(
            painter = painterResource(id = R.drawable.ic_common_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp) // 设置左右填充
                .size(18.dp) // 设置图标大小
                // 点击事件
                .clickableNoIndication {
                    (context as PrinterSettingDetailActivity).finish() // 关闭当前Activity
                }
        )
        // 如果是添加打印机类型
        if (viewModel.settingType == SettingType.ADD_PRINTER) {
            // 显示添加打印机标题
            Text(
                text = stringResource(R.string.print_add_printer),
                modifier = Modifier.weight(1f),
                color = AppColors2.textPrimary(),
                style = AppTypography.titleStyle(),
            )
        } else {
            // Delete does not remove anything directly. It only sets deleteState to true, which
            // opens the confirmation dialog shown by SettingDeleteDialog in
            // PrinterSettingDetailPage.
            Text(
                text = stringResource(R.string.print_printer_settings),
                modifier = Modifier.weight(1f),
                color = AppColors2.textPrimary(),
                style = AppTypography.titleStyle(),
            )
            // 删除按钮
            ActionButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(R.string.common_delete),
                size = ButtonSize.Medium,
                onClick = {
                    viewModel.deleteState.value = true
                }
            )
            // 测试打印按钮
            ActionButton(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .width(132.dp),
                text = stringResource(R.string.print_string_test),
                size = ButtonSize.Medium,
                onClick = {
                    viewModel.printTest()
                }
            )
        }

        // 保存按钮
        PrimaryButton(
            modifier = Modifier
                .padding(end = 16.dp) // 设置右侧填充
                .width(132.dp), // 设置按钮宽度
            text = stringResource(R.string.common_save), // 按钮文本
            size = ButtonSize.Medium, // 按钮大小
            onClick = {
                viewModel.saveSettings(context) // 点击事件，保存配置
            }
        )
    }
}


/**
 * Root of the screen: stacks the title bar above the content and composes the dialogs, each driven
 * by a state holder from the shared view model.
 */
@Composable
fun PrinterSettingDetailPage() {
    // 获取 ViewModel
    val viewModel: SettingDetailViewModel = viewModel()

    // 使用 Box 进行布局
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background()), // 设置背景颜色
        contentAlignment = Alignment.TopStart, // 左上角对齐
    ) {
        // The title is measured first at its 52dp height, so the content row's fillMaxSize takes
        // only the height left below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.background()), // 设置背景颜色
            verticalArrangement = Arrangement.Top, // 按顶部对齐排列
            horizontalAlignment = Alignment.Start // 按水平左对齐排列
        ) {
            DetailTitleView()
            DetailContentView()
        }
        // 显示IP输入提示对话框
        IpInputTipsDialog(viewModel.showIpTips)
    }
    // 显示厨房提示对话框
    KitchenNotesDialog(viewModel.kitchenNotesState)
    // These dialogs are composed at page level, outside the Box. Each one is handed a state holder
    // from the view model, so whatever code sets that holder controls when the dialog appears.
    PrinterNameInputDialog(viewModel.showEditName)
    MultiPrinterSettingDialog(viewModel.multiPrinterState)
    SettingDeleteDialog(viewModel.deleteState)
    showNotesTipDialog(viewModel.notesTipState)
    // Unlike the dialogs around it, this one receives no state argument from the page.
    PrinterProductSettingDialog()
    BluetoothConnectTipsDialog(viewModel.bluetoothSwitch)
    LanConnectTipsDialog(viewModel.lanSwitch)
}
