/*
 * For each string a flow emits, checks the printer connection at the view model's LAN address,
 * then toasts success or a prompt to check the IP.
 */
package printer.select.ui

import app.common.util.ToastUtil
import app.printer2.PrinterService
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

class IpCheckResultCollector(private val model: SettingDetailViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {

        // The emitted value is never read. Only its arrival triggers this check.
        val isConnected = PrinterService.checkConnection(model.lanIp(), "universal")
        if (isConnected) {
            ToastUtil.showSuccess(R.string.common_success)
        } else {
            ToastUtil.showPlainRes(R.string.check_your_ip)
        }
    }
}
