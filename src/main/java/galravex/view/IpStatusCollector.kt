/*
 * Reacts to each string on the printing error flow by checking whether the printer at the view
 * model's LAN IP is connected, then showing a success or check-your-IP toast.
 */
package galravex.view

import app.common.util.ToastUtil
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import kotlinx.coroutines.flow.FlowCollector

class IpStatusCollector(private val viewModel: AddDalneLorViewModel) : FlowCollector<String> {
    /**
     * The emitted string is ignored; each emission triggers one connection check of the current
     * address.
     */
    override suspend fun emit(value: String) {
        if (PrinterConnectionManager.isConnected(viewModel.getLanIpAddress())) {
            ToastUtil.showSuccess(R.string.common_success)
        } else {
            ToastUtil.showPlainRes(R.string.check_your_ip)
        }
    }
}
